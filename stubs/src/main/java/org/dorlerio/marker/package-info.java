// Stand-in for the host framework.
@NullMarked
package org.dorlerio.marker;

import org.jspecify.annotations.NullMarked;
