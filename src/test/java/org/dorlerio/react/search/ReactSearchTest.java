/*
 * Checks two search recipes against four small TSX files parsed together, so imports in App.tsx,
 * Other.tsx and Default.tsx resolve to declarations in Button.tsx. Each test builds a recipe
 * directly and runs it through RecipeRunner.run with this instance's context. It then compares the
 * per-file SearchResult counts, listed in FILES order, and the data-table rows without their
 * header. The last test also goes through RecipeRunner.recipe to check that a missing required
 * option is refused.
 */
package org.dorlerio.react.search;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dorlerio.DataTable;
import org.dorlerio.ExecutionContext;
import org.dorlerio.InMemoryExecutionContext;
import org.dorlerio.Recipe;
import org.dorlerio.javascript.TsxParser;
import org.dorlerio.react.example.RecipeRunner;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReactSearchTest {
    /**
     * A LinkedHashMap, so the files are parsed, and the expected count lists read, in the order
     * Button, App, Other, Default.
     */
    private static final Map<Path, String> FILES = new LinkedHashMap<>();

    static {
        // Declares the component in several forms: an arrow constant typed React.FC, a function
        // returning JSX, a class extending React.Component, a subclass of that class, a forwardRef
        // constant, and a number constant, which appears in no expected row.
        FILES.put(Path.of("Button.tsx"), """
                import React from 'react'
                export const Button: React.FC<Props> = (props: Props) => <button onClick={props.onClick}>{props.label}</button>
                export function Card(props: Props) {
                    return <div>{props.title}</div>
                }
                export class Base extends React.Component<Props> {
                    render() {
                        return <div />
                    }
                }
                export class Fancy extends Base {}
                export const Input: React.ForwardRefExoticComponent<Props> = React.forwardRef((props: Props, ref) => <input ref={ref} />)
                export const size = 3
                """);
        // Uses Button.tsx's exports through a named import, an aliased import (Card as Panel) and
        // a namespace import (UI), both as plain call arguments and as JSX tags.
        FILES.put(Path.of("App.tsx"), """
                import { Button, Card as Panel, size } from './Button'
                import * as UI from './Button'
                export default function App() {
                    show(Button, size)
                    return <Panel title="Hi">
                        <Button label="Go" onClick={App}>Go</Button>
                        <UI.Button onClick={App} />
                        <UI.Input />
                    </Panel>
                }
                """);
        // Button arrives here only as the alias Btn, while a local const named Button holds a
        // string, so the expectations can tell the import apart from the local name.
        FILES.put(Path.of("Other.tsx"), """
                import { Button as Btn } from './Button'
                function other() {
                    const Button = 'plain'
                    show(Button, <Btn onClick={show} />, <Button onClick={show} />)
                }
                """);
        // Uses a default import named Button, though Button.tsx declares no default export; its
        // tag still appears in every expectation.
        FILES.put(Path.of("Default.tsx"), """
                import Button from './Button'
                show(<Button onClick={show} size={2} />)
                """);
    }

    /**
     * JUnit creates a new test instance per test method by default, so each test starts with an
     * empty context and sees only its own rows.
     */
    private final ExecutionContext ctx = new InMemoryExecutionContext();

    /**
     * Runs the recipe over the files as the example does, and returns how many search results it
     * marked in each.
     */
    private List<Integer> searchResults(Recipe recipe) {
        // The counts line up with FILES order, because parse keeps the map's order and run keeps
        // the list's order.
        return RecipeRunner.run(recipe, TsxParser.parse(FILES), ctx).stream()
                .map(RecipeRunner::searchResults).collect(Collectors.toList());
    }

    private List<String> rows(DataTable<?> table) throws IllegalAccessException {
        List<String> lines = RecipeRunner.tableLines(table, ctx);
        // Drops the header line that tableLines puts first.
        return lines.subList(1, lines.size());
    }

    @Test
    void findsOneComponentByName() throws Exception {
        FindReactComponent recipe = new FindReactComponent("Button");
        // By name the counts are Button.tsx 1, App.tsx 4, Other.tsx 3 and Default.tsx 1, matching
        // the nine rows below file by file. Other.tsx's three include the tag of the local string
        // const named Button.
        assertEquals(List.of(1, 4, 3, 1), searchResults(recipe));
        assertEquals(List.of(
                "Button.tsx,Button,declaration,,,,",
                "App.tsx,Button,import,named,,./Button,",
                "App.tsx,Button,reference,,,,",
                "App.tsx,Button,jsx-tag,,,,",
                "App.tsx,Button,jsx-tag,,UI.Button,,",
                "Other.tsx,Button,import,aliased,Btn,./Button,",
                "Other.tsx,Button,jsx-tag,,Btn,,",
                "Other.tsx,Button,jsx-tag,,,,",
                "Default.tsx,Button,jsx-tag,,,,"), rows(recipe.getReactComponentUses()));
    }

    @Test
    void findsAllComponentsByType() throws Exception {
        FindReactComponent recipe = new FindReactComponent(null);
        // By type the counts are 4, 9, 2 and 1, which add up to the sixteen rows below. Other.tsx
        // loses the local Button tag that the by-name test counted, and Button.tsx adds the Base,
        // Fancy and Input declarations.
        assertEquals(List.of(4, 9, 2, 1), searchResults(recipe));
        assertEquals(List.of(
                "Button.tsx,Button,declaration,,,,",
                "Button.tsx,Base,declaration,,,,class",
                "Button.tsx,Fancy,declaration,,,,class",
                "Button.tsx,Input,declaration,,,,forwardRef",
                "App.tsx,Button,import,named,,./Button,",
                "App.tsx,Card,import,aliased,Panel,./Button,functional",
                "App.tsx,Button,reference,,,,",
                "App.tsx,App,reference,,,,functional",
                "App.tsx,Button,jsx-tag,,,,",
                "App.tsx,App,reference,,,,functional",
                "App.tsx,Button,jsx-tag,,UI.Button,,",
                "App.tsx,Input,jsx-tag,,UI.Input,,forwardRef",
                "App.tsx,Card,jsx-tag,,Panel,,functional",
                "Other.tsx,Button,import,aliased,Btn,./Button,",
                "Other.tsx,Button,jsx-tag,,Btn,,",
                "Default.tsx,Button,jsx-tag,,,,"), rows(recipe.getReactComponentUses()));
    }

    @Test
    void findsOnePropOfAnImportedComponent() throws Exception {
        FindPropUsage recipe = new FindPropUsage("Button", "onClick");
        // Button.tsx only declares Button, hence 0. App.tsx passes onClick twice, to Button and to
        // UI.Button, yet one row and one result are expected.
        assertEquals(List.of(0, 1, 1, 1), searchResults(recipe));
        assertEquals(List.of(
                "Button,App.tsx,onClick",
                "Button,Other.tsx,onClick",
                "Button,Default.tsx,onClick"), rows(recipe.getPropUsages()));
    }

    @Test
    void findsEveryPropOfAComponentThatIsNamed() throws Exception {
        FindPropUsage recipe = new FindPropUsage("Button", null);
        // With no prop name, every prop passed to Button is listed: label and onClick in App.tsx,
        // onClick and size in Default.tsx, giving 2 for each of those files.
        assertEquals(List.of(0, 2, 1, 2), searchResults(recipe));
        assertEquals(List.of(
                "Button,App.tsx,label",
                "Button,App.tsx,onClick",
                "Button,Other.tsx,onClick",
                "Button,Default.tsx,onClick",
                "Button,Default.tsx,size"), rows(recipe.getPropUsages()));

        // Only propName is given, so RecipeRunner.recipe has to refuse for the missing required
        // option, and the message carries that option's display name.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> RecipeRunner.recipe("FindPropUsage", Map.of("propName", "onClick")));
        assertTrue(refused.getMessage().contains("Component name"), refused.getMessage());
    }
}
