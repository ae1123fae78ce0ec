// Stand-in for the host framework.
@NullMarked
package org.dorlerio.java.tree;

import org.jspecify.annotations.NullMarked;
