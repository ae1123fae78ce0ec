// Stand-in for the host framework.
@NullMarked
package org.dorlerio.javascript.tree;

import org.jspecify.annotations.NullMarked;
