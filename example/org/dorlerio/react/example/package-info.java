@NullMarked
package org.dorlerio.react.example;

import org.jspecify.annotations.NullMarked;
