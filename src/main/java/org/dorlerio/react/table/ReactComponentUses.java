/*
 * Declares a data table of React component usages, with one row per occurrence of a component in a
 * source file. The constructor registers the table with its owning recipe under a fixed name and
 * description. Rows are Lombok value objects; the import-related and type columns may be null,
 * while the rest stay non-null under the package's null marking.
 */
package org.dorlerio.react.table;

import com.fasterxml.jackson.annotation.JsonIgnoreType;

import org.jspecify.annotations.Nullable;
import org.dorlerio.Column;
import org.dorlerio.DataTable;
import org.dorlerio.Recipe;

@SuppressWarnings("NotNullFieldNotInitialized")
@JsonIgnoreType
public class ReactComponentUses extends DataTable<ReactComponentUses.Row> {

    public ReactComponentUses(Recipe recipe) {
        super(recipe,
                "React component uses",
                "Information about React component usages including imports, JSX tags, and other references.");
    }

    /**
     * Constructor parameters follow field declaration order, and the first three are adjacent
     * Strings, so a swapped argument still compiles.
     */
    @lombok.Value
    public static class Row {
        @Column(displayName = "Source file",
                description = "The source file that contains the component usage.")
        String sourceFile;

        @Column(displayName = "Component name",
                description = "The name of the React component being used.")
        String componentName;

        /**
         * Stored as a plain String, so the values listed in the description are a convention for
         * callers and are not enforced by the type.
         */
        @Column(displayName = "Usage type",
                description = "The type of usage: 'import' (component is imported), 'jsx-tag' (component is used as JSX tag), " +
                        "'declaration' (component is defined/declared), 'reference' (component is referenced in code), " +
                        "or 're-export' (component is re-exported).")
        String usageType;

        /**
         * Nullable because only import rows carry an import kind; rows of other usage types pass
         * null here.
         */
        @Column(displayName = "Import type",
                description = "For imports: 'named', 'default', 'namespace', or 'aliased'. " +
                        "For other usage types: null.")
        @Nullable
        String importType;

        @Column(displayName = "Alias name",
                description = "The aliased name if the component was imported with an alias (e.g., 'CustomButton' for `import {Button as CustomButton}`). " +
                        "Otherwise null.")
        @Nullable
        String aliasName;

        @Column(displayName = "Import path",
                description = "The import path/module specifier (e.g., './components/Button'). " +
                        "For JSX tags and references: null.")
        @Nullable
        String importPath;

        /**
         * Null marks a component whose kind could not be determined; it does not signal an error.
         */
        @Column(displayName = "Component type",
                description = "The type of React component: 'functional' for function components, 'class' for class components, " +
                        "'forwardRef' for components wrapped with forwardRef(), 'memo' for components wrapped with memo(), " +
                        "'lazy' for components wrapped with lazy(), or null if type cannot be determined.")
        @Nullable
        String componentType;
    }
}
