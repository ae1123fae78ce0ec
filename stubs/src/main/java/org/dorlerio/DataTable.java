// Stand-in for the host framework: a table of rows that a recipe fills during a run.
package org.dorlerio;

import lombok.Getter;

@Getter
public class DataTable<Row> {
    private final String displayName;
    private final String description;

    public DataTable(Recipe recipe, String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public void insertRow(ExecutionContext ctx, Row row) {
        ctx.getRows(this).add(row);
    }
}
