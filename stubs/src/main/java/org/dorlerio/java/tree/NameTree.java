// Stand-in for the host framework: a node that names something, such as a JSX tag's name.
package org.dorlerio.java.tree;

import org.jspecify.annotations.Nullable;

public interface NameTree extends J {
    @Nullable JavaType getType();
}
