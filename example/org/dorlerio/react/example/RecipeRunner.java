/*
 * Turns a command line into one recipe run and prints what the run produced. The first argument
 * picks a recipe class, name=value arguments fill its options, and every other argument is a TSX
 * file read from disk. All files are parsed in one call, so names can resolve across them. run()
 * applies the recipe to each parsed tree with a single execution context, where data-table rows
 * from all files accumulate; main then prints every data table of the recipe through tableLines()
 * and the per-file marker count from searchResults(). ReactSearchTest calls these same static
 * methods without going through main.
 */
package org.dorlerio.react.example;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.dorlerio.Column;
import org.dorlerio.DataTable;
import org.dorlerio.ExecutionContext;
import org.dorlerio.InMemoryExecutionContext;
import org.dorlerio.Option;
import org.dorlerio.Recipe;
import org.dorlerio.SourceFile;
import org.dorlerio.Tree;
import org.dorlerio.java.tree.J;
import org.dorlerio.javascript.JavaScriptIsoVisitor;
import org.dorlerio.javascript.TsxParser;
import org.dorlerio.marker.SearchResult;

/**
 * Does the host's part: `RECIPE name=value… FILE…` parses the files together with the stand-in
 * parser, runs the recipe over each, and prints the recipe's data tables and how many search
 * results it marked in each file.
 */
public class RecipeRunner {

    public static void main(String[] args) throws Exception {
        try {
            if (args.length == 0) {
                throw new IllegalArgumentException("Usage: RECIPE [option=value…] FILE…");
            }
            Map<String, String> options = new HashMap<>();
            // Insertion order matters: parse() returns its units in this map's order, and the
            // final loop pairs visited trees with keySet() by that same position.
            Map<Path, String> sources = new LinkedHashMap<>();
            // Each argument after the recipe name is split at its first '='. One with a name
            // before the '=' is an option, and a later duplicate replaces the earlier value.
            // Anything else, including a text that starts with '=', is a file path, and a path
            // given twice keeps a single entry.
            for (int i = 1; i < args.length; i++) {
                int equals = args[i].indexOf('=');
                if (equals > 0) {
                    options.put(args[i].substring(0, equals), args[i].substring(equals + 1));
                } else {
                    // A file that cannot be read throws from Files.readString before the recipe or
                    // its options are checked, and the catch below does not handle that exception.
                    sources.put(Path.of(args[i]), Files.readString(Path.of(args[i])));
                }
            }
            Recipe recipe = recipe(args[0], options);
            ExecutionContext ctx = new InMemoryExecutionContext();
            List<Tree> visited = run(recipe, TsxParser.parse(sources), ctx);

            System.out.println(recipe.getDisplayName());
            // Only fields declared on the recipe's own class are scanned, not inherited ones;
            // setAccessible lets private table fields be read.
            for (Field field : recipe.getClass().getDeclaredFields()) {
                if (DataTable.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    DataTable<?> table = (DataTable<?>) field.get(recipe);
                    System.out.println();
                    System.out.println(table.getDisplayName());
                    tableLines(table, ctx).forEach(System.out::println);
                    System.out.println();
                }
            }
            System.out.println("Search results:");
            int i = 0;
            for (Path file : sources.keySet()) {
                System.out.println(file + ": " + searchResults(visited.get(i++)));
            }
        } catch (IllegalArgumentException | TsxParser.ParseError e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /**
     * The recipe of that simple class name, with its options given under their field names.
     */
    public static Recipe recipe(String name, Map<String, String> options) throws ReflectiveOperationException {
        Class<?> type;
        try {
            // The name is a simple class name in the search package, so FindPropUsage resolves to
            // org.dorlerio.react.search.FindPropUsage.
            type = Class.forName("org.dorlerio.react.search." + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No recipe named " + name);
        }
        // Holds one value per @Option field, null when an optional option was not given. Values
        // reach the constructor by position in getDeclaredFields order, so that order has to match
        // the constructor's parameters. Given options whose names match no field are ignored.
        List<@Nullable String> values = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            Option option = field.getAnnotation(Option.class);
            if (option != null) {
                String value = options.get(field.getName());
                if (value == null && option.required()) {
                    throw new IllegalArgumentException("Missing required option " + field.getName() +
                                                       " (" + option.displayName() + ")");
                }
                values.add(value);
            }
        }
        // The first public constructor whose parameter count equals the number of option fields is
        // used; when there is none, the message is the same as for an unknown class.
        for (Constructor<?> constructor : type.getConstructors()) {
            if (constructor.getParameterCount() == values.size()) {
                return (Recipe) constructor.newInstance(values.toArray());
            }
        }
        throw new IllegalArgumentException("No recipe named " + name);
    }

    /**
     * Runs a fresh visitor of the recipe over each tree, in one execution context, and returns the
     * visited trees.
     */
    public static List<Tree> run(Recipe recipe, List<? extends SourceFile> trees, ExecutionContext ctx) {
        List<Tree> visited = new ArrayList<>();
        for (SourceFile tree : trees) {
            // getVisitor() is called once per file, so each tree gets its own visitor, while the
            // shared ctx carries data-table rows across files in file order. The result keeps the
            // input order, one entry per tree.
            visited.add(recipe.getVisitor().visit(tree, ctx));
        }
        return visited;
    }

    public static int searchResults(Tree tree) {
        // visit is overridden so every non-null node's SearchResult markers are added before the
        // default visit descends into its children. The one-element array lets the anonymous class
        // add to a count that the method then returns.
        int[] count = {0};
        new JavaScriptIsoVisitor<Integer>() {
            @Override
            public @Nullable J visit(@Nullable Tree node, Integer p) {
                if (node != null) {
                    count[0] += (int) node.getMarkers().stream().filter(SearchResult.class::isInstance).count();
                }
                return super.visit(node, p);
            }
        }.visit(tree, 0);
        return count[0];
    }

    /**
     * The table's header of its columns' display names, then a comma-separated line per row that
     * the run inserted, empty for null.
     */
    public static List<String> tableLines(DataTable<?> table, ExecutionContext ctx) throws IllegalAccessException {
        // The row class comes from the table object's generic superclass. The table must therefore
        // be an instance of a subclass that fixes DataTable's type argument, such as a class
        // extending DataTable<SomeRow>; a plain DataTable instance has no such argument, and this
        // cast throws.
        Class<?> rowType = (Class<?>) ((ParameterizedType) table.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        List<Field> columns = new ArrayList<>();
        List<String> header = new ArrayList<>();
        // Only @Column fields become columns, in getDeclaredFields order, which sets both the
        // header order and each row's cell order.
        for (Field field : rowType.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                field.setAccessible(true);
                columns.add(field);
                header.add(column.displayName());
            }
        }
        List<String> lines = new ArrayList<>(List.of(String.join(",", header)));
        // A table that got no rows in this context yields just the header line.
        for (Object row : ctx.getRows(table)) {
            List<String> cells = new ArrayList<>();
            for (Field column : columns) {
                Object value = column.get(row);
                cells.add(value == null ? "" : value.toString());
            }
            lines.add(String.join(",", cells));
        }
        return lines;
    }
}
