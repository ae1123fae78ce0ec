// Stand-in for the host framework: a node that has a value.
package org.dorlerio.java.tree;

import org.jspecify.annotations.Nullable;

public interface Expression extends J {
    @Nullable JavaType getType();
}
