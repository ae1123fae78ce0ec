// Stand-in for the host framework.
@NullMarked
package org.dorlerio;

import org.jspecify.annotations.NullMarked;
