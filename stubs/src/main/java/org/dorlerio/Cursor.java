// Stand-in for the host framework: the path from the root of a tree to the node being visited.
package org.dorlerio;

import lombok.Value;

import org.jspecify.annotations.Nullable;

@Value
public class Cursor {
    /**
     * Null above the root.
     */
    @Nullable Cursor parent;
    Object value;

    /**
     * The nearest value on the path, this cursor's own included, of that type.
     */
    public <T> @Nullable T firstEnclosing(Class<T> type) {
        for (Cursor cursor = this; cursor != null; cursor = cursor.parent) {
            if (type.isInstance(cursor.value)) {
                return type.cast(cursor.value);
            }
        }
        return null;
    }

    public <T> T firstEnclosingOrThrow(Class<T> type) {
        T found = firstEnclosing(type);
        if (found == null) {
            throw new IllegalStateException("No enclosing " + type.getSimpleName() + " on the cursor");
        }
        return found;
    }
}
