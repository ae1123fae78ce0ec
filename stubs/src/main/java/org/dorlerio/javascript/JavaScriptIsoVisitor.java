// Stand-in for the host framework: a visitor of JavaScript/TSX trees whose visit methods return the type they take.
package org.dorlerio.javascript;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.dorlerio.Tree;
import org.dorlerio.TreeVisitor;
import org.dorlerio.java.tree.J;
import org.dorlerio.javascript.tree.JS;
import org.dorlerio.javascript.tree.JSX;

/**
 * Each visit method visits the node's children in source order and returns the node rebuilt from
 * the visited children.
 */
public class JavaScriptIsoVisitor<P> extends TreeVisitor<J, P> {

    @Override
    protected J visitNode(Tree tree, P p) {
        if (tree instanceof J.Identifier) {
            return visitIdentifier((J.Identifier) tree, p);
        } else if (tree instanceof J.FieldAccess) {
            return visitFieldAccess((J.FieldAccess) tree, p);
        } else if (tree instanceof J.Literal) {
            return visitLiteral((J.Literal) tree, p);
        } else if (tree instanceof J.MethodInvocation) {
            return visitMethodInvocation((J.MethodInvocation) tree, p);
        } else if (tree instanceof J.Lambda) {
            return visitLambda((J.Lambda) tree, p);
        } else if (tree instanceof J.Block) {
            return visitBlock((J.Block) tree, p);
        } else if (tree instanceof J.Return) {
            return visitReturn((J.Return) tree, p);
        } else if (tree instanceof J.VariableDeclarations) {
            return visitVariableDeclarations((J.VariableDeclarations) tree, p);
        } else if (tree instanceof J.VariableDeclarations.NamedVariable) {
            return visitVariable((J.VariableDeclarations.NamedVariable) tree, p);
        } else if (tree instanceof J.ClassDeclaration) {
            return visitClassDeclaration((J.ClassDeclaration) tree, p);
        } else if (tree instanceof J.MethodDeclaration) {
            return visitMethodDeclaration((J.MethodDeclaration) tree, p);
        } else if (tree instanceof JS.CompilationUnit) {
            return visitCompilationUnit((JS.CompilationUnit) tree, p);
        } else if (tree instanceof JS.Import) {
            return visitImport((JS.Import) tree, p);
        } else if (tree instanceof JS.ImportClause) {
            return visitImportClause((JS.ImportClause) tree, p);
        } else if (tree instanceof JS.NamedImports) {
            return visitNamedImports((JS.NamedImports) tree, p);
        } else if (tree instanceof JS.ImportSpecifier) {
            return visitImportSpecifier((JS.ImportSpecifier) tree, p);
        } else if (tree instanceof JS.Alias) {
            return visitAlias((JS.Alias) tree, p);
        } else if (tree instanceof JSX.Tag) {
            return visitJsxTag((JSX.Tag) tree, p);
        } else if (tree instanceof JSX.Attribute) {
            return visitJsxAttribute((JSX.Attribute) tree, p);
        } else if (tree instanceof JSX.EmbeddedExpression) {
            return visitJsxEmbeddedExpression((JSX.EmbeddedExpression) tree, p);
        }
        throw new IllegalArgumentException("No visit method for " + tree.getClass().getName());
    }

    /**
     * Visits a child; a visit method returns the type it takes, so the result has the child's type.
     */
    @SuppressWarnings("unchecked")
    protected <N extends J> N visitChild(@Nullable N child, P p) {
        return (N) visit(child, p);
    }

    protected <N extends J> List<N> visitChildren(List<N> children, P p) {
        List<N> visited = new ArrayList<>(children.size());
        for (N child : children) {
            visited.add(visitChild(child, p));
        }
        return visited;
    }

    public JS.CompilationUnit visitCompilationUnit(JS.CompilationUnit cu, P p) {
        return cu.withStatements(visitChildren(cu.getStatements(), p));
    }

    public J.Identifier visitIdentifier(J.Identifier identifier, P p) {
        return identifier;
    }

    public J.FieldAccess visitFieldAccess(J.FieldAccess fieldAccess, P p) {
        return fieldAccess.withTarget(visitChild(fieldAccess.getTarget(), p))
                .withName(visitChild(fieldAccess.getName(), p));
    }

    public J.Literal visitLiteral(J.Literal literal, P p) {
        return literal;
    }

    public J.MethodInvocation visitMethodInvocation(J.MethodInvocation invocation, P p) {
        return invocation.withSelect(visitChild(invocation.getSelect(), p))
                .withArguments(visitChildren(invocation.getArguments(), p));
    }

    public J.Lambda visitLambda(J.Lambda lambda, P p) {
        return lambda.withParameters(visitChildren(lambda.getParameters(), p))
                .withBody(visitChild(lambda.getBody(), p));
    }

    public J.Block visitBlock(J.Block block, P p) {
        return block.withStatements(visitChildren(block.getStatements(), p));
    }

    public J.Return visitReturn(J.Return ret, P p) {
        return ret.withExpression(visitChild(ret.getExpression(), p));
    }

    public J.VariableDeclarations visitVariableDeclarations(J.VariableDeclarations declarations, P p) {
        return declarations.withVariables(visitChildren(declarations.getVariables(), p));
    }

    public J.VariableDeclarations.NamedVariable visitVariable(J.VariableDeclarations.NamedVariable variable, P p) {
        return variable.withName(visitChild(variable.getName(), p))
                .withInitializer(visitChild(variable.getInitializer(), p));
    }

    public J.ClassDeclaration visitClassDeclaration(J.ClassDeclaration classDecl, P p) {
        return classDecl.withName(visitChild(classDecl.getName(), p))
                .withExtendsClause(visitChild(classDecl.getExtends(), p))
                .withMethods(visitChildren(classDecl.getMethods(), p));
    }

    public J.MethodDeclaration visitMethodDeclaration(J.MethodDeclaration method, P p) {
        return method.withName(visitChild(method.getName(), p))
                .withParameters(visitChildren(method.getParameters(), p))
                .withBody(visitChild(method.getBody(), p));
    }

    public JS.Import visitImport(JS.Import jsImport, P p) {
        return jsImport.withImportClause(visitChild(jsImport.getImportClause(), p))
                .withModuleSpecifier(visitChild(jsImport.getModuleSpecifier(), p));
    }

    public JS.ImportClause visitImportClause(JS.ImportClause importClause, P p) {
        return importClause.withName(visitChild(importClause.getName(), p))
                .withNamedBindings(visitChild(importClause.getNamedBindings(), p));
    }

    public JS.NamedImports visitNamedImports(JS.NamedImports namedImports, P p) {
        return namedImports.withElements(visitChildren(namedImports.getElements(), p));
    }

    public JS.ImportSpecifier visitImportSpecifier(JS.ImportSpecifier importSpecifier, P p) {
        return importSpecifier.withSpecifier(visitChild(importSpecifier.getSpecifier(), p));
    }

    public JS.Alias visitAlias(JS.Alias alias, P p) {
        return alias.withPropertyName(visitChild(alias.getPropertyName(), p))
                .withAlias(visitChild(alias.getAlias(), p));
    }

    public JSX.Tag visitJsxTag(JSX.Tag tag, P p) {
        return tag.withOpenName(visitChild(tag.getOpenName(), p))
                .withAttributes(visitChildren(tag.getAttributes(), p))
                .withChildren(visitChildren(tag.getChildren(), p))
                .withClosingName(visitChild(tag.getClosingName(), p));
    }

    public JSX.Attribute visitJsxAttribute(JSX.Attribute attribute, P p) {
        return attribute.withKey(visitChild(attribute.getKey(), p))
                .withValue(visitChild(attribute.getValue(), p));
    }

    public JSX.EmbeddedExpression visitJsxEmbeddedExpression(JSX.EmbeddedExpression expr, P p) {
        return expr.withExpression(visitChild(expr.getExpression(), p));
    }
}
