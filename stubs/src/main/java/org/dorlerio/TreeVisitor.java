// Stand-in for the host framework: walks a tree, keeping a cursor of the path to the node being visited.
package org.dorlerio;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

public abstract class TreeVisitor<T extends Tree, P> {
    private @Nullable Cursor cursor;

    public Cursor getCursor() {
        return Objects.requireNonNull(cursor, "the cursor is only set while a tree is visited");
    }

    public @Nullable T visit(@Nullable Tree tree, P p) {
        if (tree == null) {
            return null;
        }
        Cursor parent = cursor;
        cursor = new Cursor(parent, tree);
        try {
            return visitNode(tree, p);
        } finally {
            cursor = parent;
        }
    }

    /**
     * Visits the node that the cursor now points at, calling the visit method of its type.
     */
    protected abstract T visitNode(Tree tree, P p);
}
