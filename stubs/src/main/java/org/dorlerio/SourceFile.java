// Stand-in for the host framework: the root of the tree of one parsed file.
package org.dorlerio;

import java.nio.file.Path;

public interface SourceFile extends Tree {
    Path getSourcePath();
}
