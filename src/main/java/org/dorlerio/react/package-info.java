/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NullMarked
package org.dorlerio.react;

import org.jspecify.annotations.NullMarked;
