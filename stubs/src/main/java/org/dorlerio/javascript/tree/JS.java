// Stand-in for the host framework: the nodes of JavaScript/TypeScript code that Java has not.
package org.dorlerio.javascript.tree;

import java.nio.file.Path;
import java.util.List;

import lombok.Value;
import lombok.With;

import org.jspecify.annotations.Nullable;
import org.dorlerio.SourceFile;
import org.dorlerio.java.tree.J;
import org.dorlerio.marker.Marker;

public interface JS extends J {

    @Value
    @With
    class CompilationUnit implements JS, SourceFile {
        List<Marker> markers;
        Path sourcePath;
        List<J> statements;
    }

    /**
     * `import clause from 'moduleSpecifier'`.
     */
    @Value
    @With
    class Import implements JS {
        List<Marker> markers;
        @Nullable ImportClause importClause;
        J.Literal moduleSpecifier;
    }

    /**
     * name is the default import; namedBindings is an Alias for `* as NS`, or the NamedImports of
     * `{ … }`.
     */
    @Value
    @With
    class ImportClause implements JS {
        List<Marker> markers;
        J.@Nullable Identifier name;
        @Nullable J namedBindings;
    }

    @Value
    @With
    class NamedImports implements JS {
        List<Marker> markers;
        List<ImportSpecifier> elements;
    }

    /**
     * The specifier is an Identifier, or an Alias for `A as B`.
     */
    @Value
    @With
    class ImportSpecifier implements JS {
        List<Marker> markers;
        J specifier;
    }

    /**
     * `propertyName as alias`; the property name of a namespace import is `*`, and the parser
     * gives an Identifier as alias.
     */
    @Value
    @With
    class Alias implements JS {
        List<Marker> markers;
        J.Identifier propertyName;
        J alias;
    }
}
