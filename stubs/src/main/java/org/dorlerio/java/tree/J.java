// Stand-in for the host framework: the nodes of JavaScript code, each immutable with withX copies.
package org.dorlerio.java.tree;

import java.util.List;

import lombok.Value;
import lombok.With;

import org.jspecify.annotations.Nullable;
import org.dorlerio.Tree;
import org.dorlerio.marker.Marker;

public interface J extends Tree {

    @Value
    @With
    class Identifier implements Expression, NameTree {
        List<Marker> markers;
        String simpleName;
        @Nullable JavaType type;
    }

    /**
     * `target.name`, typed as its last part.
     */
    @Value
    @With
    class FieldAccess implements Expression, NameTree {
        List<Marker> markers;
        Expression target;
        Identifier name;
        @Nullable JavaType type;
    }

    /**
     * A string, number, true, false or null, or the text between JSX tags; value is a string's
     * text without its quotes.
     */
    @Value
    @With
    class Literal implements Expression {
        List<Marker> markers;
        @Nullable Object value;
        String valueSource;

        @Override
        public @Nullable JavaType getType() {
            return null;
        }
    }

    @Value
    @With
    class MethodInvocation implements Expression {
        List<Marker> markers;
        Expression select;
        List<Expression> arguments;

        @Override
        public @Nullable JavaType getType() {
            return null;
        }
    }

    /**
     * An arrow function; its body is an expression or a block.
     */
    @Value
    @With
    class Lambda implements Expression {
        List<Marker> markers;
        List<Identifier> parameters;
        J body;
        JavaType type;
    }

    @Value
    @With
    class Block implements J {
        List<Marker> markers;
        List<J> statements;
    }

    @Value
    @With
    class Return implements J {
        List<Marker> markers;
        @Nullable Expression expression;
    }

    @Value
    @With
    class VariableDeclarations implements J {
        List<Marker> markers;
        List<NamedVariable> variables;

        @Value
        @With
        public static class NamedVariable implements J {
            List<Marker> markers;
            Identifier name;
            @Nullable Expression initializer;
        }
    }

    @Value
    @With
    class ClassDeclaration implements J {
        List<Marker> markers;
        Identifier name;
        @Nullable Expression extendsClause;
        List<MethodDeclaration> methods;

        public @Nullable Expression getExtends() {
            return extendsClause;
        }
    }

    /**
     * A class method or a function declaration.
     */
    @Value
    @With
    class MethodDeclaration implements J {
        List<Marker> markers;
        Identifier name;
        List<Identifier> parameters;
        Block body;
    }

    /**
     * A Java import; nothing in a TSX file is one.
     */
    @Value
    @With
    class Import implements J {
        List<Marker> markers;
    }
}
