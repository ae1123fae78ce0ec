@NullMarked
package org.dorlerio.react.table;

import org.jspecify.annotations.NullMarked;
