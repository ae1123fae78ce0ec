// Stand-in for the host framework.
@NullMarked
package org.dorlerio.javascript;

import org.jspecify.annotations.NullMarked;
