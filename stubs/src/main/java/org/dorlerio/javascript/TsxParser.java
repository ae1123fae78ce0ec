// Stand-in for the host's TypeScript/JSX parser: reads a TSX subset into JS.CompilationUnits and types them by plain rules.
package org.dorlerio.javascript;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.dorlerio.java.tree.Expression;
import org.dorlerio.java.tree.J;
import org.dorlerio.java.tree.JavaType;
import org.dorlerio.java.tree.NameTree;
import org.dorlerio.javascript.tree.JS;
import org.dorlerio.javascript.tree.JSX;

/**
 * Types: an annotation `A.B` is the class A.B (parameterized when it has type arguments), a JSX
 * element is JSX.Element, a function is the class FUNCTION_TYPE with one method returning its
 * annotated or returned type, a class declaration is a class with its extends clause as supertype,
 * and a declared name has its annotated type, else its initializer's. A name in use has the type of
 * its declaration in the same file, else among the top-level declarations of all the files; a dotted
 * name is typed by its last part. The files are read twice, so the second reading knows every
 * declaration of the first; an imported name is typed as the imported declaration.
 */
public class TsxParser {
    public static final String FUNCTION_TYPE = "\ud835\udc53";
    private static final JavaType.Class JSX_ELEMENT = new JavaType.Class("JSX.Element", List.of(), List.of(), null);

    private final Path path;
    private final String source;
    private final Map<String, @Nullable JavaType> knownInFile;
    private final Map<String, @Nullable JavaType> knownTopLevel;
    private final Map<String, @Nullable JavaType> declaredInFile;
    private final Map<String, @Nullable JavaType> declaredTopLevel;
    private int pos;
    private int tokenEnd;
    private int depth;
    private J.@Nullable Return firstReturn;

    private TsxParser(Path path, String source, Map<String, @Nullable JavaType> knownInFile,
                      Map<String, @Nullable JavaType> knownTopLevel, Map<String, @Nullable JavaType> declaredInFile,
                      Map<String, @Nullable JavaType> declaredTopLevel) {
        this.path = path;
        this.source = source;
        this.knownInFile = knownInFile;
        this.knownTopLevel = knownTopLevel;
        this.declaredInFile = declaredInFile;
        this.declaredTopLevel = declaredTopLevel;
    }

    /**
     * Parses the files together, each a path and its text, into one compilation unit each, in the
     * map's order.
     */
    public static List<JS.CompilationUnit> parse(Map<Path, String> sources) {
        Map<Path, Map<String, @Nullable JavaType>> knownInFiles = new HashMap<>();
        Map<String, @Nullable JavaType> knownTopLevel = new HashMap<>();
        List<JS.CompilationUnit> units = new ArrayList<>();
        for (int reading = 0; reading < 2; reading++) {
            Map<Path, Map<String, @Nullable JavaType>> declaredInFiles = new HashMap<>();
            Map<String, @Nullable JavaType> declaredTopLevel = new HashMap<>();
            units.clear();
            for (Map.Entry<Path, String> file : sources.entrySet()) {
                units.add(new TsxParser(file.getKey(), file.getValue(),
                        knownInFiles.getOrDefault(file.getKey(), Map.of()), knownTopLevel,
                        declaredInFiles.computeIfAbsent(file.getKey(), p -> new HashMap<>()), declaredTopLevel)
                        .compilationUnit());
            }
            knownInFiles = declaredInFiles;
            knownTopLevel = declaredTopLevel;
        }
        return units;
    }

    private JS.CompilationUnit compilationUnit() {
        List<J> statements = new ArrayList<>();
        while (!atEnd()) {
            addStatement(statements);
        }
        return new JS.CompilationUnit(List.of(), path, statements);
    }

    private void addStatement(List<J> statements) {
        J statement = statement();
        if (statement != null) {
            statements.add(statement);
        }
    }

    /**
     * Null for what only declares types.
     */
    private @Nullable J statement() {
        if (accept("import")) {
            return importDeclaration();
        } else if (accept("export")) {
            accept("default");
            return statement();
        } else if (accept("interface")) {
            skipPast("{");
            skipPast("}");
            return null;
        } else if (accept("type")) {
            // A type alias ends at the first ';' or line break outside brackets, so a union
            // continued on the next line is cut short here, unlike TypeScript, where the alias
            // carries on.
            skipPast(";\n");
            return null;
        } else if (accept("const") || accept("let") || accept("var")) {
            String name = name();
            JavaType annotated = accept(":") ? type() : null;
            Expression initializer = accept("=") ? expression() : null;
            J.Identifier declared = declared(name, annotated != null || initializer == null ? annotated : initializer.getType());
            endStatement();
            return new J.VariableDeclarations(List.of(), List.of(
                    new J.VariableDeclarations.NamedVariable(List.of(), declared, initializer)));
        } else if (accept("function")) {
            return methodDeclaration(name());
        } else if (accept("class")) {
            return classDeclaration();
        } else if (accept("return")) {
            J.Return ret = new J.Return(List.of(), atStatementEnd() ? null : expression());
            endStatement();
            if (firstReturn == null) {
                firstReturn = ret;
            }
            return ret;
        }
        Expression expression = expression();
        endStatement();
        return expression;
    }

    private JS.Import importDeclaration() {
        J.Identifier defaultName = null;
        J namedBindings = null;
        // Only default, namespace and braced imports are read. A side-effect import such as import
        // './x', or an import type form, raises ParseError here, though TypeScript accepts both.
        if (peek("*") || peek("{")) {
            namedBindings = namedBindings();
        } else {
            String name = name();
            defaultName = importedName(name, name);
            if (accept(",")) {
                namedBindings = namedBindings();
            }
        }
        expect("from");
        J.Literal moduleSpecifier = stringLiteral();
        endStatement();
        return new JS.Import(List.of(), new JS.ImportClause(List.of(), defaultName, namedBindings), moduleSpecifier);
    }

    private J namedBindings() {
        if (accept("*")) {
            expect("as");
            String namespace = name();
            declaredInFile.put(namespace, null);
            return new JS.Alias(List.of(), new J.Identifier(List.of(), "*", null),
                    new J.Identifier(List.of(), namespace, null));
        }
        return new JS.NamedImports(List.of(), list("{", "}", () -> {
            String imported = name();
            if (!accept("as")) {
                return new JS.ImportSpecifier(List.of(), importedName(imported, imported));
            }
            J.Identifier alias = importedName(imported, name());
            return new JS.ImportSpecifier(List.of(), new JS.Alias(List.of(),
                    new J.Identifier(List.of(), imported, alias.getType()), alias));
        }));
    }

    /**
     * The local name of an import, typed as the imported name's top-level declaration.
     */
    private J.Identifier importedName(String imported, String local) {
        JavaType type = knownTopLevel.get(imported);
        declaredInFile.put(local, type);
        return new J.Identifier(List.of(), local, type);
    }

    private J.ClassDeclaration classDeclaration() {
        String name = name();
        NameTree extendsClause = null;
        JavaType.Class supertype = null;
        if (accept("extends")) {
            String superName = word(".");
            extendsClause = nameTree(superName);
            supertype = classNamed(superName);
            if (peek("<")) {
                skipTypeArguments();
            }
        }
        expect("{");
        depth++;
        List<J.MethodDeclaration> methods = new ArrayList<>();
        // A class body is read as methods only. A field such as state = 0, or a modifier before a
        // method name, raises ParseError because methodDeclaration then expects '(', while
        // TypeScript allows fields and modifiers.
        while (!accept("}")) {
            methods.add(methodDeclaration(name()));
        }
        depth--;
        J.Identifier declared = declared(name, new JavaType.Class(name, List.of(), List.of(), supertype));
        return new J.ClassDeclaration(List.of(), declared, (Expression) extendsClause, methods);
    }

    private J.MethodDeclaration methodDeclaration(String name) {
        J.Lambda function = function(null, false);
        return new J.MethodDeclaration(List.of(), declared(name, function.getType()),
                function.getParameters(), (J.Block) function.getBody());
    }

    /**
     * Parses a function's parameters, its return type and its body, which follows `=>` for an
     * arrow function.
     */
    private J.Lambda function(@Nullable String singleParameter, boolean arrow) {
        depth++;
        J.Return outerReturn = firstReturn;
        firstReturn = null;
        List<J.Identifier> parameters = singleParameter != null ? List.of(declared(singleParameter, null)) :
                list("(", ")", () -> declared(name(), accept(":") ? type() : null));
        JavaType returnType = accept(":") ? type() : null;
        if (arrow) {
            expect("=>");
        }
        J body = arrow && !peek("{") ? expression() : block();
        if (returnType == null) {
            Expression returned = body instanceof Expression ? (Expression) body :
                    firstReturn == null ? null : firstReturn.getExpression();
            returnType = returned == null ? null : returned.getType();
        }
        firstReturn = outerReturn;
        depth--;
        return new J.Lambda(List.of(), parameters, body,
                new JavaType.Class(FUNCTION_TYPE, List.of(), List.of(new JavaType.Method(returnType)), null));
    }

    private J.Block block() {
        expect("{");
        List<J> statements = new ArrayList<>();
        while (!accept("}")) {
            if (atEnd()) {
                throw error("'}'");
            }
            addStatement(statements);
        }
        return new J.Block(List.of(), statements);
    }

    /**
     * Only member access and calls may follow a primary here. Binary, unary and conditional
     * operators, which TypeScript has, raise ParseError once endStatement or the enclosing list
     * meets them.
     */
    private Expression expression() {
        Expression expression = primary();
        while (true) {
            if (accept(".")) {
                J.Identifier name = identifier(name());
                expression = new J.FieldAccess(List.of(), expression, name, name.getType());
            } else if (peek("(")) {
                expression = new J.MethodInvocation(List.of(), expression, list("(", ")", this::expression));
            } else {
                return expression;
            }
        }
    }

    private Expression primary() {
        skipSpace();
        char c = pos < source.length() ? source.charAt(pos) : ' ';
        if (c == '(') {
            int start = pos++;
            skipPast(")");
            boolean arrow = peek("=>") || peek(":");
            pos = start;
            if (arrow) {
                return function(null, true);
            }
            expect("(");
            Expression expression = expression();
            expect(")");
            return expression;
        } else if (c == '<') {
            return jsxElement();
        } else if (c == '\'' || c == '"' || c == '`') {
            return stringLiteral();
        } else if (Character.isDigit(c)) {
            String number = word(".");
            return new J.Literal(List.of(), number, number);
        } else if (!isWordChar(c)) {
            throw error("an expression");
        }
        String word = name();
        if (word.equals("true") || word.equals("false") || word.equals("null")) {
            return new J.Literal(List.of(), word, word);
        }
        return peek("=>") ? function(word, true) : identifier(word);
    }

    private J.Literal stringLiteral() {
        skipSpace();
        char quote = pos < source.length() ? source.charAt(pos) : ' ';
        if (quote != '\'' && quote != '"' && quote != '`') {
            throw error("a string");
        }
        int start = pos++;
        while (pos < source.length() && source.charAt(pos) != quote) {
            // A template string with an interpolation raises ParseError in this stub, unlike
            // TypeScript, which allows ${} inside backquoted strings.
            if (quote == '`' && source.startsWith("${", pos)) {
                throw error("a template string without ${}");
            }
            pos += source.charAt(pos) == '\\' ? 2 : 1;
        }
        if (pos >= source.length()) {
            throw error("the closing " + quote);
        }
        tokenEnd = ++pos;
        return new J.Literal(List.of(), source.substring(start + 1, pos - 1), source.substring(start, pos));
    }

    private JSX.Tag jsxElement() {
        expect("<");
        // A fragment <> or a spread attribute {...props} fails a word() call here and raises
        // ParseError, unlike TSX in TypeScript, which allows both.
        String tagName = word("-.");
        NameTree openName = nameTree(tagName);
        List<JSX.Attribute> attributes = new ArrayList<>();
        while (!peek("/>") && !peek(">")) {
            J.Identifier key = new J.Identifier(List.of(), word("-"), null);
            attributes.add(new JSX.Attribute(List.of(), key,
                    !accept("=") ? null : peek("{") ? embeddedExpression() : stringLiteral()));
        }
        if (accept("/>")) {
            return new JSX.Tag(List.of(), openName, attributes, List.of(), null, JSX_ELEMENT);
        }
        expect(">");
        List<J> children = new ArrayList<>();
        while (!source.startsWith("</", pos)) {
            char c = pos < source.length() ? source.charAt(pos) : ' ';
            if (pos >= source.length()) {
                throw error("</" + tagName + ">");
            } else if (c == '<') {
                children.add(jsxElement());
            } else if (c == '{') {
                children.add(embeddedExpression());
            } else {
                int start = pos;
                while (pos < source.length() && source.charAt(pos) != '<' && source.charAt(pos) != '{') {
                    pos++;
                }
                String text = source.substring(start, pos).strip();
                if (!text.isEmpty()) {
                    children.add(new J.Literal(List.of(), text, text));
                }
            }
        }
        pos += 2;
        expect(tagName);
        expect(">");
        return new JSX.Tag(List.of(), openName, attributes, children, nameTree(tagName), JSX_ELEMENT);
    }

    private JSX.EmbeddedExpression embeddedExpression() {
        expect("{");
        Expression expression = expression();
        expect("}");
        return new JSX.EmbeddedExpression(List.of(), expression);
    }

    /**
     * A dotted type name, with its type arguments skipped and an optional [].
     */
    private JavaType type() {
        JavaType.Class named = classNamed(word("."));
        JavaType type = named;
        if (peek("<")) {
            skipTypeArguments();
            type = new JavaType.Parameterized(named);
        }
        if (accept("[")) {
            expect("]");
        }
        return type;
    }

    /**
     * The class declared under that name, else a class of that name.
     */
    private JavaType.Class classNamed(String name) {
        JavaType declared = typeOf(name);
        return declared instanceof JavaType.Class && ((JavaType.Class) declared).getFullyQualifiedName().equals(name) ?
                (JavaType.Class) declared : new JavaType.Class(name, List.of(), List.of(), null);
    }

    private NameTree nameTree(String dottedName) {
        String[] parts = dottedName.split("\\.");
        NameTree name = identifier(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            J.Identifier part = identifier(parts[i]);
            name = new J.FieldAccess(List.of(), (Expression) name, part, part.getType());
        }
        return name;
    }

    private J.Identifier identifier(String name) {
        return new J.Identifier(List.of(), name, typeOf(name));
    }

    /**
     * The type of the name's declaration: read earlier in this file, else anywhere in this file at
     * the previous reading, else at the top level of any file.
     */
    private @Nullable JavaType typeOf(String name) {
        return declaredInFile.containsKey(name) ? declaredInFile.get(name) :
               knownInFile.containsKey(name) ? knownInFile.get(name) : knownTopLevel.get(name);
    }

    private J.Identifier declared(String name, @Nullable JavaType type) {
        declaredInFile.put(name, type);
        if (depth == 0) {
            declaredTopLevel.put(name, type);
        }
        return new J.Identifier(List.of(), name, type);
    }

    private <T> List<T> list(String open, String close, Supplier<T> element) {
        expect(open);
        List<T> elements = new ArrayList<>();
        while (!accept(close)) {
            elements.add(element.get());
            if (!accept(",")) {
                expect(close);
                break;
            }
        }
        return elements;
    }

    private void skipTypeArguments() {
        expect("<");
        for (int open = 1; open > 0; ) {
            if (pos >= source.length()) {
                throw error("'>'");
            }
            if (source.startsWith("=>", pos)) {
                pos += 2;
            } else {
                char c = source.charAt(pos++);
                open += c == '<' ? 1 : c == '>' ? -1 : 0;
            }
        }
        tokenEnd = pos;
    }

    /**
     * Skips past the first of the given characters that stands outside brackets.
     */
    private void skipPast(String ends) {
        for (int open = 0; pos < source.length(); pos++) {
            char c = source.charAt(pos);
            if (open == 0 && ends.indexOf(c) >= 0) {
                tokenEnd = ++pos;
                return;
            }
            open += "({[".indexOf(c) >= 0 ? 1 : ")}]".indexOf(c) >= 0 ? -1 : 0;
        }
        throw error("'" + ends.charAt(0) + "'");
    }

    private void endStatement() {
        if (!accept(";") && !atStatementEnd()) {
            throw error("';' or the end of the line");
        }
    }

    private boolean atStatementEnd() {
        return peek(";") || peek("}") || atEnd() || source.substring(tokenEnd, pos).contains("\n");
    }

    private boolean atEnd() {
        skipSpace();
        return pos >= source.length();
    }

    private String name() {
        return word("");
    }

    private String word(String otherChars) {
        skipSpace();
        int start = pos;
        while (pos < source.length() && (isWordChar(source.charAt(pos)) || otherChars.indexOf(source.charAt(pos)) >= 0)) {
            pos++;
        }
        if (pos == start || Character.isDigit(source.charAt(start)) && otherChars.isEmpty()) {
            pos = start;
            throw error("a name");
        }
        tokenEnd = pos;
        return source.substring(start, pos);
    }

    private boolean peek(String text) {
        skipSpace();
        int end = pos + text.length();
        return source.startsWith(text, pos) &&
               !(isWordChar(text.charAt(text.length() - 1)) && end < source.length() && isWordChar(source.charAt(end)));
    }

    private boolean accept(String text) {
        if (!peek(text)) {
            return false;
        }
        pos += text.length();
        tokenEnd = pos;
        return true;
    }

    private void expect(String text) {
        if (!accept(text)) {
            throw error("'" + text + "'");
        }
    }

    private void skipSpace() {
        while (pos < source.length()) {
            if (Character.isWhitespace(source.charAt(pos))) {
                pos++;
            } else if (source.startsWith("//", pos)) {
                int end = source.indexOf('\n', pos);
                pos = end < 0 ? source.length() : end;
            } else if (source.startsWith("/*", pos)) {
                int end = source.indexOf("*/", pos + 2);
                pos = end < 0 ? source.length() : end + 2;
            } else {
                return;
            }
        }
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private ParseError error(String expected) {
        int line = 1 + (int) source.substring(0, pos).chars().filter(c -> c == '\n').count();
        String found = pos >= source.length() ? "the end of the file" :
                "'" + source.substring(pos).split("\\s", 2)[0] + "'";
        return new ParseError(path + ":" + line + ": expected " + expected + " but found " + found);
    }

    public static class ParseError extends RuntimeException {
        ParseError(String message) {
            super(message);
        }
    }
}
