// Stand-in for the host framework: the context of one run, which keeps the rows inserted into each data table.
package org.dorlerio;

import java.util.List;

public interface ExecutionContext {

    /**
     * The rows inserted into the table during this run, in insertion order; the list is the one
     * that further inserts add to.
     */
    <Row> List<Row> getRows(DataTable<Row> table);
}
