/*
 * Declares a data table whose rows pair a React component with a prop it receives and the file
 * where that prop usage occurs.
 */
package org.dorlerio.react.table;

import com.fasterxml.jackson.annotation.JsonIgnoreType;

import org.dorlerio.Column;
import org.dorlerio.DataTable;
import org.dorlerio.Recipe;

@SuppressWarnings("NotNullFieldNotInitialized")
@JsonIgnoreType
public class PropUsages extends DataTable<PropUsages.Row> {

    public PropUsages(Recipe recipe) {
        super(recipe,
                "React component prop usages",
                "Information about how specific component props are used.");
    }

    /**
     * Lombok generates an all-args constructor taking these three strings in declaration order, so
     * reordering the fields silently swaps arguments at existing call sites.
     */
    @lombok.Value
    public static class Row {
        @Column(displayName = "Component name",
                description = "The name of the React component that receives this prop.")
        String componentName;

        @Column(displayName = "File path",
                description = "The source file path where this prop usage occurs.")
        String filePath;

        @Column(displayName = "Prop name",
                description = "The name of the prop being used.")
        String propName;
    }
}
