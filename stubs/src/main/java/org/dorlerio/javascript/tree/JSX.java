// Stand-in for the host framework: the nodes of JSX.
package org.dorlerio.javascript.tree;

import java.util.List;

import lombok.Value;
import lombok.With;

import org.jspecify.annotations.Nullable;
import org.dorlerio.java.tree.Expression;
import org.dorlerio.java.tree.J;
import org.dorlerio.java.tree.JavaType;
import org.dorlerio.java.tree.NameTree;
import org.dorlerio.marker.Marker;

public interface JSX extends J {

    /**
     * An element; closingName is null for a self-closing tag.
     */
    @Value
    @With
    class Tag implements JSX, Expression {
        List<Marker> markers;
        NameTree openName;
        List<Attribute> attributes;
        List<J> children;
        @Nullable J closingName;
        JavaType type;
    }

    /**
     * `key="text"` or `key={expression}`; the value of a bare `key` is null, and the parser gives
     * an Identifier as key.
     */
    @Value
    @With
    class Attribute implements JSX {
        List<Marker> markers;
        J key;
        @Nullable J value;
    }

    /**
     * `{expression}` in an attribute or among a tag's children.
     */
    @Value
    @With
    class EmbeddedExpression implements JSX {
        List<Marker> markers;
        Expression expression;
    }
}
