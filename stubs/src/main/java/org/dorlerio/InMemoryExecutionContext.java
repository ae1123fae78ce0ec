// Stand-in for the host framework: an execution context that keeps its rows in memory.
package org.dorlerio;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryExecutionContext implements ExecutionContext {
    private final Map<DataTable<?>, List<?>> rows = new IdentityHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <Row> List<Row> getRows(DataTable<Row> table) {
        return (List<Row>) rows.computeIfAbsent(table, t -> new ArrayList<>());
    }
}
