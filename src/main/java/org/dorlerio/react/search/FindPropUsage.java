/*
 * Reports the JSX attributes written on a chosen component and marks each one as a search result.
 * The visitor first records, in a per-visitor alias map, the local names under which the component
 * is imported, whether by default import, plain named import or renamed import. When it later
 * reaches an attribute, it looks up the enclosing tag's name in that map. On a match it adds a row
 * to the prop usage table and returns the marked node. Because a tag is matched only against names
 * already recorded, an import must be visited before the tags that use it.
 */
package org.dorlerio.react.search;

import java.util.HashMap;
import java.util.Map;

import lombok.Value;

import org.jspecify.annotations.Nullable;
import org.dorlerio.ExecutionContext;
import org.dorlerio.Option;
import org.dorlerio.Recipe;
import org.dorlerio.SourceFile;
import org.dorlerio.TreeVisitor;
import org.dorlerio.java.tree.J;
import org.dorlerio.javascript.JavaScriptIsoVisitor;
import org.dorlerio.javascript.tree.JS;
import org.dorlerio.javascript.tree.JSX;
import org.dorlerio.marker.SearchResult;
import org.dorlerio.react.table.PropUsages;

@Value
public class FindPropUsage extends Recipe {
    @Option(displayName = "Component name",
            description = "The name of the React component to analyze",
            example = "Button")
    String componentName;

    /**
     * When null, every attribute with an identifier key on a matching tag is reported.
     */
    @Option(displayName = "Prop name",
            description = "The name of the prop to find. If not provided, all props are matched.",
            example = "onClick",
            required = false)
    @Nullable
    String propName;

    /**
     * Gets one row per matched attribute; transient keeps it out of Java serialization.
     */
    transient PropUsages propUsages = new PropUsages(this);

    String displayName = "Find React prop usage";
    String description = "Locates usages of a specific prop of a React component.";

    @Override
    public TreeVisitor<?, ExecutionContext> getVisitor() {
        // Each call builds a new visitor, so each one starts with an empty alias map.
        return new JavaScriptIsoVisitor<ExecutionContext>() {
            // Maps the local name used in JSX to the imported component name
            private final Map<String, String> componentAliases = new HashMap<>();

            @Override
            public JS.ImportClause visitImportClause(JS.ImportClause importClause, ExecutionContext ctx) {
                // A default import counts only when its local name equals componentName exactly,
                // and that name is mapped to itself.
                if (importClause.getName() != null && importClause.getName().getSimpleName().equals(componentName)) {
                    componentAliases.put(componentName, componentName);
                }
                return super.visitImportClause(importClause, ctx);
            }

            @Override
            public JS.ImportSpecifier visitImportSpecifier(JS.ImportSpecifier importSpecifier, ExecutionContext ctx) {
                // A plain named import such as `{ Button }` maps the name to itself.
                if (importSpecifier.getSpecifier() instanceof J.Identifier) {
                    J.Identifier specifierId = (J.Identifier) importSpecifier.getSpecifier();
                    if (specifierId.getSimpleName().equals(componentName)) {
                        componentAliases.put(componentName, componentName);
                    }
                } else if (importSpecifier.getSpecifier() instanceof JS.Alias) {
                    JS.Alias specifierAlias = (JS.Alias) importSpecifier.getSpecifier();
                    String importedName = specifierAlias.getPropertyName().getSimpleName();
                    // For `{ Button as Btn }` the key is "Btn" and the value is "Button", so tags
                    // written with the alias still report the imported name.
                    if (importedName.equals(componentName) && specifierAlias.getAlias() instanceof J.Identifier) {
                        J.Identifier aliasId = (J.Identifier) specifierAlias.getAlias();
                        String aliasName = aliasId.getSimpleName();
                        componentAliases.put(aliasName, importedName);
                    }
                }
                return super.visitImportSpecifier(importSpecifier, ctx);
            }

            @Override
            public JSX.Attribute visitJsxAttribute(JSX.Attribute attribute, ExecutionContext ctx) {
                // Child nodes are visited first, and the returned node, not the original one, is
                // the node that gets the search marker.
                JSX.Attribute result = super.visitJsxAttribute(attribute, ctx);

                if (attribute.getKey() instanceof J.Identifier) {
                    J.Identifier attrName = (J.Identifier) attribute.getKey();
                    if (propName == null || attrName.getSimpleName().equals(propName)) {
                        // The nearest enclosing tag is the element this attribute is written on.
                        JSX.Tag tag = getCursor().firstEnclosing(JSX.Tag.class);
                        if (tag != null) {
                            String tagName = FindReactComponent.extractTagName(tag);
                            // A tag matches only if its name was recorded from an import earlier
                            // in this visitor's traversal; a null tag name or a name that was
                            // never imported is skipped.
                            if (tagName != null && componentAliases.containsKey(tagName)) {
                                String realComponentName = componentAliases.get(tagName);
                                // Example: with `{ Button as Btn }` and propName "onClick", `<Btn
                                // onClick={f}/>` adds the row ("Button", this file's source path,
                                // "onClick").
                                propUsages.insertRow(ctx, new PropUsages.Row(
                                        realComponentName,
                                        getCursor().firstEnclosingOrThrow(SourceFile.class).getSourcePath().toString(),
                                        attrName.getSimpleName()));
                                return SearchResult.found(result);
                            }
                        }
                    }
                }
                // Attributes that do not match are returned without a marker.
                return result;
            }
        };
    }
}
