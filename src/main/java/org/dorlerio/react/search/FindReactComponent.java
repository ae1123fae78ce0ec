/*
 * Searches JavaScript and TypeScript trees for React components, either one configured name or,
 * when none is given, anything whose type resolves to a known React component type. A single
 * visitor walks each source file and reports import specifiers, JSX tags and plain identifiers.
 * Each hit adds a row to the ReactComponentUses table and wraps the node in a SearchResult marker.
 * Star-import namespaces and alias-to-original mappings are filled in as the walk reaches imports
 * and are read back when tags are checked. So a tag only resolves through an alias or namespace
 * that appeared earlier in the tree.
 */
package org.dorlerio.react.search;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Value;

import org.jspecify.annotations.Nullable;
import org.dorlerio.Cursor;
import org.dorlerio.ExecutionContext;
import org.dorlerio.Option;
import org.dorlerio.Recipe;
import org.dorlerio.SourceFile;
import org.dorlerio.TreeVisitor;
import org.dorlerio.java.tree.Expression;
import org.dorlerio.java.tree.J;
import org.dorlerio.java.tree.JavaType;
import org.dorlerio.java.tree.NameTree;
import org.dorlerio.java.tree.TypeUtils;
import org.dorlerio.javascript.JavaScriptIsoVisitor;
import org.dorlerio.javascript.tree.JS;
import org.dorlerio.javascript.tree.JSX;
import org.dorlerio.marker.SearchResult;
import org.dorlerio.react.table.ReactComponentUses;

@EqualsAndHashCode(callSuper = false)
@Value
public class FindReactComponent extends Recipe {

    /**
     * When set, matching compares the exact, case-sensitive name. When null, matching relies on
     * type checks alone.
     */
    @Option(displayName = "Component name",
            description = "The name of the React component to find. If `null`, finds all React components.",
            example = "Button",
            required = false)
    @Nullable
    String componentName;

    /**
     * Data table that collects one row per hit. It is built with this recipe as its owner and
     * marked transient, so Java serialization leaves it out.
     */
    transient ReactComponentUses reactComponentUses = new ReactComponentUses(this);

    String displayName = "Find React component";

    String description = "Locates usages of React components across the codebase including JSX elements and other references. " +
               "If `componentName` is `null`, finds all React components.";

    @Override
    public TreeVisitor<?, ExecutionContext> getVisitor() {
        // A new visitor is returned on each call. The collections below start empty for each
        // instance and are shared by all of that instance's visit methods.
        return new JavaScriptIsoVisitor<ExecutionContext>() {
            // Local names bound by `import * as X`. A tag `<X.Y>` counts only when X is in this
            // set.
            private final Set<String> namespaceImports = new HashSet<>();
            // Track aliases: alias -> original component name
            private final Map<String, String> componentAliases = new HashMap<>();

            // Path of the enclosing source file. It throws if the cursor has no SourceFile
            // ancestor, so it must only be called during a visit.
            private String getSourcePath() {
                return getCursor().firstEnclosingOrThrow(SourceFile.class).getSourcePath().toString();
            }

            // With no configured name, every name matches.
            private boolean matchesComponentName(String name) {
                return componentName == null || componentName.equals(name);
            }

            @Override
            public JS.ImportClause visitImportClause(JS.ImportClause importClause, ExecutionContext ctx) {
                // Track namespace imports like: import * as Select from 'react-select'
                if (importClause.getNamedBindings() instanceof JS.Alias) {
                    JS.Alias alias = (JS.Alias) importClause.getNamedBindings();
                    // Only a star binding whose alias is an identifier is recorded. Other named
                    // bindings are handled per specifier in visitImportSpecifier.
                    if ("*".equals(alias.getPropertyName().getSimpleName()) &&
                        alias.getAlias() instanceof J.Identifier) {
                        String namespace = ((J.Identifier) alias.getAlias()).getSimpleName();
                        namespaceImports.add(namespace);
                    }
                }
                // Always delegates, so the specifiers inside the clause are still visited.
                return super.visitImportClause(importClause, ctx);
            }

            @Override
            public JS.ImportSpecifier visitImportSpecifier(JS.ImportSpecifier importSpecifier, ExecutionContext ctx) {
                // Stays null when the specifier is not under an import with a clause.
                String importPath = null;
                // The module path comes from the nearest enclosing import and is only read when
                // that import has a clause.
                JS.Import jsImport = getCursor().firstEnclosing(JS.Import.class);
                if (jsImport != null && jsImport.getImportClause() != null) {
                    importPath = extractImportPath(jsImport);
                }

                if (importSpecifier.getSpecifier() instanceof J.Identifier) {
                    J.Identifier specifierId = (J.Identifier) importSpecifier.getSpecifier();
                    String importedName = specifierId.getSimpleName();
                    // In find-all mode a named import counts by its resolved type. With a
                    // configured name it counts by the exported name alone, with no type check.
                    boolean isMatch = (componentName == null) ? isReactComponentType(specifierId.getType()) : matchesComponentName(importedName);

                    if (isMatch) {
                        // Named imports leave the alias column null. The component column holds
                        // the configured name, or the imported name in find-all mode.
                        reactComponentUses.insertRow(ctx, new ReactComponentUses.Row(
                            getSourcePath(),
                            componentName != null ? componentName : importedName,
                            "import",
                            "named",
                            null,
                            importPath,
                            getComponentType(specifierId.getType())
                        ));
                        // Only the identifier is wrapped in the marker. The rebuilt specifier
                        // still goes to super so its children are visited.
                        return super.visitImportSpecifier(importSpecifier.withSpecifier(SearchResult.found(specifierId)), ctx);
                    }
                } else if (importSpecifier.getSpecifier() instanceof JS.Alias) {
                    JS.Alias specifierAlias = (JS.Alias) importSpecifier.getSpecifier();
                    String importedName = specifierAlias.getPropertyName().getSimpleName();
                    // The exported name, not the local alias, decides the match. For `import {
                    // Button as Btn }` the name checked is Button.
                    boolean isMatch = (componentName == null) ? isReactComponentType(specifierAlias.getPropertyName().getType()) : matchesComponentName(importedName);

                    if (isMatch) {
                        String aliasName = null;
                        // A non-identifier alias leaves aliasName null and records no mapping, so
                        // JSX tags written with it cannot resolve back to the original.
                        if (specifierAlias.getAlias() instanceof J.Identifier) {
                            aliasName = ((J.Identifier) specifierAlias.getAlias()).getSimpleName();
                            // Track the alias -> original component mapping
                            componentAliases.put(aliasName, importedName);
                        }

                        // The row stores the exported name as the component and the local alias
                        // separately; for example, Btn is stored next to Button.
                        reactComponentUses.insertRow(ctx, new ReactComponentUses.Row(
                            getSourcePath(),
                            componentName != null ? componentName : importedName,
                            "import",
                            "aliased",
                            aliasName,
                            importPath,
                            getComponentType(specifierAlias.getPropertyName().getType())
                        ));
                        // Mark just the property name (original component name), not the whole alias
                        JS.Alias markedAlias = specifierAlias.withPropertyName(
                            SearchResult.found(specifierAlias.getPropertyName())
                        );
                        return super.visitImportSpecifier(importSpecifier.withSpecifier(markedAlias), ctx);
                    }
                }

                return super.visitImportSpecifier(importSpecifier, ctx);
            }

            @Override
            public JSX.Tag visitJsxTag(JSX.Tag tag, ExecutionContext ctx) {
                // Children are visited first, so nested tags and identifiers are marked before
                // this tag is checked. The name is still read from the unvisited tag.
                JSX.Tag t = super.visitJsxTag(tag, ctx);

                // Yields `Ns.Name` for a two-part member tag, the last segment for deeper chains,
                // and null for other name shapes, which are then left unmarked.
                String tagName = extractTagName(tag);
                if (tagName != null) {
                    JavaType tagType = tag.getOpenName().getType();

                    // Handle namespaced components (e.g., Select.Component)
                    if (tagName.contains(".")) {
                        // Limit 2 keeps everything after the first dot together. `Select.Option`
                        // gives namespace Select and component Option.
                        String[] parts = tagName.split("\\.", 2);
                        if (parts.length == 2) {
                            String namespace = parts[0];
                            String component = parts[1];

                            // Both modes require the namespace to come from an earlier star
                            // import. Find-all mode also needs a React component type, while a
                            // named search compares only the part after the dot.
                            boolean isMatch = (componentName == null) ? namespaceImports.contains(namespace) && isReactComponentType(tagType) : component.equals(componentName) && namespaceImports.contains(namespace);

                            if (isMatch) {
                                reactComponentUses.insertRow(ctx, new ReactComponentUses.Row(
                                    getSourcePath(),
                                    componentName != null ? componentName : component,
                                    "jsx-tag",
                                    null,
                                    namespace + "." + component,
                                    null,
                                    getComponentType(tagType)
                                ));
                                // The whole tag, not just its name, is wrapped in the marker.
                                return SearchResult.found(t);
                            }
                        }
                    } else {
                        // Check if this is an aliased import being used (handles both null and non-null componentName)
                        String lookedUpAlias = componentAliases.get(tagName);
                        // A recorded alias matches in both modes, and aliases are only recorded
                        // for matching imports. A direct tag with a configured name matches by
                        // name alone, with no type check.
                        boolean isMatch = (componentName == null) ? lookedUpAlias != null || isReactComponentType(tagType) : matchesComponentName(tagName) || lookedUpAlias != null;

                        // An aliased tag is reported under its original name, with the alias in
                        // the fifth column. After `import { Button as Btn }`, the tag `<Btn>`
                        // gives Button and Btn.
                        if (isMatch) {
                            // Include alias information if this is an aliased usage
                            reactComponentUses.insertRow(ctx, new ReactComponentUses.Row(
                                getSourcePath(),
                                lookedUpAlias != null ? lookedUpAlias : tagName,
                                "jsx-tag",
                                null,
                                lookedUpAlias != null ? tagName : null,
                                null,
                                getComponentType(tagType)
                            ));
                            return SearchResult.found(t);
                        }
                    }
                }

                // Non-matching tags are returned as visited, keeping any markers already set on
                // their children.
                return t;
            }

            @Override
            public J.Identifier visitIdentifier(J.Identifier identifier, ExecutionContext ctx) {
                // The direct parent tree node. With no parent, every exclusion filter is skipped
                // and only the type match below applies.
                Cursor parent = getCursor().getParent();

                // Be aggressive about excluding import-related identifiers
                if (parent != null) {
                    Object parentValue = parent.getValue();
                    // Import names are reported by visitImportSpecifier, so they are skipped here
                    // to avoid duplicate rows.
                    if (parentValue instanceof J.Import ||
                        parentValue instanceof JS.ImportClause ||
                        parentValue instanceof JS.ImportSpecifier ||
                        parentValue instanceof JS.Alias) {
                        return super.visitIdentifier(identifier, ctx);
                    }

                    // Check if we're anywhere within a class declaration's extends clause
                    J.ClassDeclaration classDecl = getCursor().firstEnclosing(J.ClassDeclaration.class);
                    // Walks up from this identifier until reaching the class itself and returns
                    // early if it passes through the extends tree. As a result, names in a
                    // superclass expression are never reported.
                    if (classDecl != null && classDecl.getExtends() != null) {
                        // Walk up the cursor chain to see if we're inside the extends clause
                        Cursor current = getCursor();
                        while (current != null && current.getValue() != classDecl) {
                            if (current.getValue() == classDecl.getExtends()) {
                                return super.visitIdentifier(identifier, ctx);
                            }
                            current = current.getParent();
                        }
                    }

                    // Exclude variable names in declarations (e.g., const Button: Type = ...)
                    if (parentValue instanceof J.VariableDeclarations.NamedVariable) {
                        J.VariableDeclarations.NamedVariable namedVar = (J.VariableDeclarations.NamedVariable) parentValue;
                        // Identity comparison, so only the declared name is affected, not
                        // identifiers in its initializer. A declared name that passes the type
                        // check falls through and is later labelled a declaration.
                        if (namedVar.getName() == identifier) {
                            // This is a variable name, not a component reference
                            // However, if the component name matches AND the type is a React component,
                            // this is an interesting declaration we want to track
                            String identName = identifier.getSimpleName();
                            boolean matches = (componentName == null) ? isReactComponentType(identifier.getType()) : matchesComponentName(identName) && isReactComponentType(identifier.getType());
                            if (!matches) {
                                return super.visitIdentifier(identifier, ctx);
                            }
                        }
                    }

                    // Exclude identifiers in method declarations
                    if (parentValue instanceof J.MethodDeclaration) {
                        J.MethodDeclaration methodDecl = (J.MethodDeclaration) parentValue;
                        // Method names are never reported, whatever their type.
                        if (methodDecl.getName() == identifier) {
                            return super.visitIdentifier(identifier, ctx);
                        }
                    }

                    // Exclude identifiers that are part of JSX tag names (already handled)
                    if (getCursor().firstEnclosing(JSX.Tag.class) != null) {
                        // Tag names were already handled by visitJsxTag. Identifiers in a tag's
                        // attributes or children still go on to the check below.
                        JSX.Tag tag = getCursor().firstEnclosingOrThrow(JSX.Tag.class);
                        if (isPartOfTagName(identifier, tag)) {
                            return super.visitIdentifier(identifier, ctx);
                        }
                    }
                }

                // Now check if this identifier is a component reference
                // Handle both null componentName (find all) and specific componentName
                String identifierName = identifier.getSimpleName();
                // Unlike tags and imports, identifiers always require a React component type, even
                // when a name is configured.
                boolean isMatch = (componentName == null) ? isReactComponentType(identifier.getType()) : matchesComponentName(identifierName) && isReactComponentType(identifier.getType());

                if (isMatch) {
                    // The usage kind defaults to reference. It becomes declaration only when the
                    // identifier is the declared name of a variable or class.
                    String usageType = "reference";
                    if (parent != null) {
                        Object parentValue = parent.getValue();
                        if (parentValue instanceof J.VariableDeclarations.NamedVariable) {
                            J.VariableDeclarations.NamedVariable namedVar = (J.VariableDeclarations.NamedVariable) parentValue;
                            if (namedVar.getName() == identifier) {
                                usageType = "declaration";
                            }
                        } else if (parentValue instanceof J.ClassDeclaration) {
                            J.ClassDeclaration classDecl = (J.ClassDeclaration) parentValue;
                            if (classDecl.getName() == identifier) {
                                usageType = "declaration";
                            }
                        }
                    }

                    reactComponentUses.insertRow(ctx, new ReactComponentUses.Row(
                        getSourcePath(),
                        componentName != null ? componentName : identifierName,
                        usageType,
                        null,
                        null,
                        null,
                        getComponentType(identifier.getType())
                    ));
                    // A matching identifier is marked and returned without calling super.
                    return SearchResult.found(identifier);
                }

                // Excluded and unmatched identifiers both end here with the default traversal.
                return super.visitIdentifier(identifier, ctx);
            }

            @Override
            public JSX.EmbeddedExpression visitJsxEmbeddedExpression(JSX.EmbeddedExpression expr, ExecutionContext ctx) {

                // The visitIdentifier method will be called for any identifiers within the JSX expression
                // We don't need to explicitly handle it here since the identifier visitor will catch it
                return super.visitJsxEmbeddedExpression(expr, ctx);
            }

            // Compares by reference, so it only recognizes the exact identifier nodes held by this
            // tag, not equal copies.
            private boolean isPartOfTagName(J.Identifier identifier, JSX.Tag tag) {
                NameTree openName = tag.getOpenName();
                J closeName = tag.getClosingName();

                // Check if this identifier is the open name or closing name
                if (openName == identifier || closeName == identifier) {
                    return true;
                }

                // For field accesses like Select.Component, check all parts
                if (openName instanceof J.FieldAccess &&
                    containsIdentifier((J.FieldAccess) openName, identifier)) {
                    return true;
                }

                if (closeName instanceof J.FieldAccess) {
                    return containsIdentifier((J.FieldAccess) closeName, identifier);
                }

                return false;
            }

            // Recurses down the target chain. For `a.b.c` it checks name c, then b, then the
            // target a.
            private boolean containsIdentifier(J.FieldAccess fieldAccess, J.Identifier identifier) {
                if (fieldAccess.getName() == identifier) {
                    return true;
                }

                if (fieldAccess.getTarget() == identifier) {
                    return true;
                }

                if (fieldAccess.getTarget() instanceof J.FieldAccess) {
                    return containsIdentifier((J.FieldAccess) fieldAccess.getTarget(), identifier);
                }

                return false;
            }

            // The module specifier, the text after `from` without its quotes
            private @Nullable String extractImportPath(JS.Import jsImport) {
                // The module specifier is a literal whose value is cast to String. For `from
                // 'react-select'` the result is react-select.
                return (String) jsImport.getModuleSpecifier().getValue();
            }

            /**
             * Check if a JavaType represents a React component type.
             */
            private boolean isReactComponentType(@Nullable JavaType type) {
                // For parameterized types like ForwardedSelect<Option>, check the type parameter
                if (type instanceof JavaType.Parameterized) {
                    // For a parameterized type only its base type is checked, such as
                    // ForwardedSelect in ForwardedSelect<Option>. Its type arguments are not
                    // examined.
                    JavaType.Parameterized parameterized = (JavaType.Parameterized) type;
                    JavaType paramType = parameterized.getType();
                    if (TypeUtils.isAssignableTo(this::isReactComponentFqn, paramType)) {
                        return true;
                    }
                }

                // Check if it's directly assignable to a React component type
                if (TypeUtils.isAssignableTo(this::isReactComponentFqn, type)) {
                    return true;
                }

                // Check if it's a function type (likely a React functional component)
                if (type instanceof JavaType.Class) {
                    JavaType.Class classType = (JavaType.Class) type;
                    String fqn = classType.getFullyQualifiedName();
                    // Only this one fully qualified name is treated as a function type. For it,
                    // the result depends on its type parameters and method return types.
                    if ("\ud835\udc53".equals(fqn)) {
                        return hasReactReturnType(classType);
                    }
                }

                return false;
            }

            /**
             * Matcher for React component FQNs
             */
            private boolean isReactComponentFqn(JavaType javaType) {
                // Only class types can match. Names must match exactly with the React. prefix, so
                // a bare Component or FC does not match.
                if (!(javaType instanceof JavaType.Class)) {
                    return false;
                }

                String fqn = ((JavaType.Class) javaType).getFullyQualifiedName();
                switch (fqn) {
                    case "React.ForwardRefExoticComponent":
                    case "React.MemoExoticComponent":
                    case "React.LazyExoticComponent":
                    case "React.NamedExoticComponent":
                    case "React.Component":
                    case "React.PureComponent":
                    case "React.FunctionComponent":
                    case "React.FC":
                        return true;
                    default:
                        return false;
                }
            }

            /**
             * Check if a function type returns a React element
             */
            private boolean hasReactReturnType(JavaType.Class functionalType) {
                // Check type parameters for React return types
                for (JavaType typeParam : functionalType.getTypeParameters()) {
                    // A type parameter that is a React element type is enough, before any method
                    // is looked at.
                    if (isReactType(typeParam)) {
                        return true;
                    }
                }

                // Check methods for return types
                for (JavaType.Method method : functionalType.getMethods()) {
                    // Any method returning an element type qualifies. Empty type-parameter and
                    // method lists give false.
                    if (isReactType(method.getReturnType())) {
                        return true;
                    }
                }

                return false;
            }

            /**
             * Check if a type represents React.Element, JSX.Element, or similar
             */
            private boolean isReactType(@Nullable JavaType type) {
                return TypeUtils.isAssignableTo(this::isReactElementFqn, type);
            }

            /**
             * Matcher for React element types
             */
            private boolean isReactElementFqn(JavaType javaType) {
                if (!(javaType instanceof JavaType.Class)) {
                    return false;
                }

                String fqn = ((JavaType.Class) javaType).getFullyQualifiedName();
                switch (fqn) {
                    // Both namespaced and bare element names are listed, so either spelling of the
                    // element type matches.
                    case "JSX.Element":
                    case "React.ReactElement":
                    case "React.JSX.Element":
                    case "ReactElement":
                    case "JSXElement":
                        return true;
                    default:
                        return false;
                }
            }

            /**
             * Determine the component type (functional, class, etc.) based on the JavaType.
             */
            private @Nullable String getComponentType(@Nullable JavaType type) {
                // For parameterized types like ForwardedSelect<Option>, check the type parameter
                if (type instanceof JavaType.Parameterized) {
                    // Same base-type step as isReactComponentType: the base type is classified
                    // first, then the full type if that gives nothing.
                    JavaType.Parameterized parameterized = (JavaType.Parameterized) type;
                    JavaType paramType = parameterized.getType();
                    String componentType = getComponentTypeFromClass(paramType);
                    if (componentType != null) {
                        return componentType;
                    }
                }

                return getComponentTypeFromClass(type);
            }

            /**
             * Extract component type from a JavaType.Class
             */
            private @Nullable String getComponentTypeFromClass(@Nullable JavaType type) {
                // Checks run in a fixed order and the first hit wins: forwardRef, memo, lazy,
                // class, then functional. A type that fits none yields null, which goes into the
                // row as is.
                if (TypeUtils.isAssignableTo(jt -> isReactComponentFqnMatch(jt, "React.ForwardRefExoticComponent"), type)) {
                    return "forwardRef";
                }
                if (TypeUtils.isAssignableTo(jt -> isReactComponentFqnMatch(jt, "React.MemoExoticComponent"), type)) {
                    return "memo";
                }
                if (TypeUtils.isAssignableTo(jt -> isReactComponentFqnMatch(jt, "React.LazyExoticComponent"), type)) {
                    return "lazy";
                }
                if (TypeUtils.isAssignableTo(jt -> isReactComponentFqnMatch(jt, "React.Component") ||
                                                   isReactComponentFqnMatch(jt, "React.PureComponent"), type)) {
                    return "class";
                }
                if (type instanceof JavaType.Class) {
                    JavaType.Class classType = (JavaType.Class) type;
                    String fqn = classType.getFullyQualifiedName();
                    // Same function-type test as in isReactComponentType, so a type accepted only
                    // that way is labelled functional.
                    if ("\ud835\udc53".equals(fqn) && hasReactReturnType(classType)) {
                        return "functional";
                    }
                }
                return null;
            }

            private boolean isReactComponentFqnMatch(JavaType javaType, String expectedFqn) {
                // Exact comparison against one name, unlike isReactComponentFqn, which accepts a
                // set of names.
                return javaType instanceof JavaType.Class &&
                       ((JavaType.Class) javaType).getFullyQualifiedName().equals(expectedFqn);
            }
        };
    }

    /**
     * Static, reading only the tag's opening name, so it needs no visitor state.
     */
    static @Nullable String extractTagName(JSX.Tag tag) {
        NameTree openName = tag.getOpenName();

        if (openName instanceof J.Identifier) {
            return ((J.Identifier) openName).getSimpleName();
        }

        // Handle namespace member expressions like <Select.Option>
        if (openName instanceof J.FieldAccess) {
            J.FieldAccess fieldAccess = (J.FieldAccess) openName;
            Expression target = fieldAccess.getTarget();
            String componentName = fieldAccess.getName().getSimpleName();
            if (target instanceof J.Identifier) {
                String namespace = ((J.Identifier) target).getSimpleName();
                return namespace + "." + componentName;
            }
            // When the target is itself a member access, as in `<a.b.C>`, only C is returned and
            // the caller treats it as a tag without a namespace.
            return componentName;
        }

        // Any other opening-name shape returns null, and visitJsxTag then skips the tag.
        return null;
    }
}
