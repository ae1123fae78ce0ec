@NullMarked
package org.dorlerio.react.search;

import org.jspecify.annotations.NullMarked;
