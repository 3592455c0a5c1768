package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The label files (resources/talren_fr.properties and resources/talren_en.properties, read by
 * {@link Resource#initialize}) against the code: every key that a call of Resource names as a
 * literal is defined in each language, and each label holds the patterns its call sites replace.
 * The sources are scanned from src/main/java (the tests run from the repository root).
 */
class LabelFilesTest {

    /**
     * Each key and pattern is checked against both label files.
     */
    private static final Locale[] LANGUAGES = { Locale.ENGLISH, Locale.FRENCH };

    /** A Resource call, or getLabel through a static import, up to its opening parenthesis. */
    private static final Pattern CALL = Pattern.compile("(?<![\\w.])((?:evrilio\\s*\\.\\s*common\\s*\\.\\s*)?Resource\\s*\\.\\s*)?(getLabel2|getLabel|getToolTip|isDefined)\\s*\\(");
    /**
     * A double-quoted literal; escaped characters, an escaped quote among them, may appear inside.
     */
    private static final Pattern LITERAL = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
    /**
     * The next link of a chain on the call, with spaces allowed around the dot.
     */
    private static final Pattern CHAINED = Pattern.compile("\\s*\\.\\s*(withString|replacedBy)\\s*\\(");

    @Test
    void everyLiteralKeyIsDefinedInEachLanguage() throws IOException {
        final Map<String, Set<String>> keys = scanKeysAndPatterns();
        // The lower bound catches a scan that stops matching the calls, which would otherwise pass
        // with nothing to check.
        assertTrue(keys.size() > 3000, "scan found " + keys.size() + " keys");
        for (final Locale language : LANGUAGES) {
            // Resource holds one language at a time, so each language is loaded here before its
            // checks rather than relying on an earlier test.
            Resource.initialize("talren", language);
            final List<String> missing = new ArrayList<>();
            for (final String key : keys.keySet())
                if (!Resource.isDefined(key))
                    missing.add(key);
            assertEquals(List.of(), missing, "keys missing for " + language);
        }
    }

    @Test
    void everyReplacedPatternIsInItsLabel() throws IOException {
        final Map<String, Set<String>> keys = scanKeysAndPatterns();
        for (final Locale language : LANGUAGES) {
            Resource.initialize("talren", language);
            final List<String> missing = new ArrayList<>();
            // A pattern must appear as a plain substring of the label in the language just loaded.
            for (final Map.Entry<String, Set<String>> entry : keys.entrySet())
                for (final String pattern : entry.getValue())
                    if (!Resource.getLabel(entry.getKey()).contains(pattern))
                        missing.add(entry.getKey() + " " + pattern);
            assertEquals(List.of(), missing, "patterns missing for " + language);
        }
    }

    @Test
    void bothLanguagesDefineTheSameKeys() throws IOException {
        // Read straight from the files, so a key defined in one language only fails even when no
        // code names it.
        assertEquals(load("fr").stringPropertyNames(), load("en").stringPropertyNames());
    }

    private static Properties load(final String language) throws IOException {
        final Properties properties = new Properties();
        // The files are read as ISO-8859-1, the encoding Properties.load assumes for a byte
        // stream.
        try (Reader reader = Files.newBufferedReader(Path.of("resources", "talren_" + language + ".properties"), StandardCharsets.ISO_8859_1)) {
            properties.load(reader);
        }
        return properties;
    }

    /**
     * Literal keys of the Resource calls in src/main/java (given as a literal or as a choice between
     * literals), each with the literal patterns its call sites replace: the even arguments after the key (given one by one or in a new String[]), or
     * the withString calls chained on getLabel2. A blank key is left out (Resource gives it back as
     * it is).
     */
    private static Map<String, Set<String>> scanKeysAndPatterns() throws IOException {
        final Map<String, Set<String>> keys = new TreeMap<>();
        try (Stream<Path> files = Files.walk(Path.of("src", "main", "java"))) {
            for (final Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                // Comments are blanked first so calls in commented-out code or in Javadoc are not
                // counted.
                final String source = withoutComments(Files.readString(file, StandardCharsets.UTF_8));
                // Without this import a bare getLabel( belongs to some other class.
                final boolean staticImport = source.contains("import static evrilio.common.Resource.");
                final Matcher call = CALL.matcher(source);
                while (call.find()) {
                    // A call without the Resource prefix counts only for getLabel in a file that
                    // imports Resource statically, and not when a return type String or void
                    // before it makes it a declaration.
                    if (call.group(1) == null && (!staticImport || !call.group(2).equals("getLabel")
                            || source.substring(Math.max(0, call.start() - 20), call.start()).matches("(?s).*(String|void)\\s+$")))
                        continue;
                    final int[] end = new int[1];
                    // call.end() - 1 is the opening parenthesis.
                    final List<String> arguments = arguments(source, call.end() - 1, end);
                    if (arguments.isEmpty())
                        continue;
                    // The key is a literal, or a choice between literals (cond ? "a" : "b").
                    final Set<String> patterns = new TreeSet<>();
                    final List<String> callKeys = new ArrayList<>();
                    // A key built any other way, a variable or a concatenation, is not checked.
                    if (LITERAL.matcher(arguments.get(0)).matches())
                        callKeys.add(literal(arguments.get(0)));
                    else if (arguments.get(0).contains("?"))
                        for (final Matcher choice = LITERAL.matcher(arguments.get(0)); choice.find(); )
                            callKeys.add(literal(choice.group()));
                    // After the key the arguments alternate pattern and replacement; a lone new
                    // String[] {...} holds the same pairs.
                    List<String> replacements = arguments.subList(1, arguments.size());
                    if (replacements.size() == 1 && replacements.get(0).startsWith("new")) {
                        final String array = replacements.get(0);
                        replacements = arguments(array, array.indexOf('{'), new int[1]);
                    }
                    // Only even positions are patterns; the odd ones are the values put in their
                    // place and need not be literals.
                    for (int i = 0; i < replacements.size(); i += 2)
                        if (LITERAL.matcher(replacements.get(i)).matches())
                            patterns.add(literal(replacements.get(i)));
                    // Each link's end becomes the start of the region for the next, and lookingAt
                    // stops the loop at the first thing that is not withString or replacedBy.
                    for (Matcher chained = CHAINED.matcher(source).region(end[0], source.length()); chained.lookingAt();
                            chained.region(end[0], source.length())) {
                        final List<String> chainedArguments = arguments(source, chained.end() - 1, end);
                        // replacedBy takes a value, not a pattern, so only withString literals are
                        // kept.
                        if (chained.group(1).equals("withString") && LITERAL.matcher(chainedArguments.get(0)).matches())
                            patterns.add(literal(chainedArguments.get(0)));
                    }
                    // A key used at several call sites gathers the patterns of all of them, and
                    // its label must hold each.
                    for (final String key : callKeys)
                        if (!key.isBlank())
                            keys.computeIfAbsent(key, k -> new TreeSet<>()).addAll(patterns);
                }
            }
        }
        return keys;
    }

    /** The top-level arguments of the bracket opening at {@code open}; end[0] is set after its close. */
    private static List<String> arguments(final String text, final int open, final int[] end) {
        final List<String> arguments = new ArrayList<>();
        final StringBuilder argument = new StringBuilder();
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            final char c = text.charAt(i);
            // Literals are skipped whole, so brackets and commas inside them do not count; a
            // backslash skips the character after it too.
            if (c == '"' || c == '\'') {
                int j = i + 1;
                while (text.charAt(j) != c)
                    j += text.charAt(j) == '\\' ? 2 : 1;
                argument.append(text, i, j + 1);
                i = j;
                continue;
            }
            if (c == '(' || c == '[' || c == '{') {
                // The opening bracket itself belongs to no argument.
                if (depth++ == 0)
                    continue;
            } else if (c == ')' || c == ']' || c == '}') {
                if (--depth == 0) {
                    // Empty brackets give no arguments, but a blank last argument after a comma is
                    // kept so the positions stay right.
                    if (!argument.toString().isBlank() || !arguments.isEmpty())
                        arguments.add(argument.toString().trim());
                    end[0] = i + 1;
                    return arguments;
                }
            } else if (c == ',' && depth == 1) {
                // Only commas at depth 1 separate arguments; those inside nested calls or arrays
                // stay in their argument.
                arguments.add(argument.toString().trim());
                argument.setLength(0);
                continue;
            }
            argument.append(c);
        }
        // Reached when the text ends before the bracket closes.
        throw new IllegalStateException("Unbalanced brackets");
    }

    private static String literal(final String quoted) {
        // Only escaped quotes and backslashes are undone; other escapes stay as written.
        return quoted.substring(1, quoted.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
    }

    /** The source with its comments blanked out, string and character literals kept. */
    private static String withoutComments(final String source) {
        final StringBuilder result = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); i++) {
            final char c = source.charAt(i);
            if (source.startsWith("//", i)) {
                final int end = source.indexOf('\n', i);
                // i stops before the newline, so the newline itself is copied and the lines keep
                // their places.
                i = (end < 0 ? source.length() : end) - 1;
            } else if (source.startsWith("/*", i)) {
                // The comment becomes one space so the tokens on either side do not join.
                i = source.indexOf("*/", i + 2) + 1;
                result.append(' ');
            } else if (c == '"' || c == '\'') {
                int j = i + 1;
                while (source.charAt(j) != c)
                    j += source.charAt(j) == '\\' ? 2 : 1;
                result.append(source, i, j + 1);
                i = j;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
