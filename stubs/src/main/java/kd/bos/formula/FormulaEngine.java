// Stand-in for the platform's formula engine: lists the variables an expression reads (names and dotted paths outside strings, not function names, true/false/null/and/or/not).
package kd.bos.formula;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class FormulaEngine {
    private static final Set<String> WORDS = Set.of("true", "false", "null", "and", "or", "not");

    /** @throws IllegalArgumentException for an unterminated string or unbalanced parentheses */
    public static String[] extractVariables(String expr) {
        Set<String> vars = new LinkedHashSet<>();
        int depth = 0;
        int n = expr == null ? 0 : expr.length();
        int i = 0;
        while (i < n) {
            char c = expr.charAt(i);
            if (c == '\'' || c == '"') {
                int end = i + 1;
                while (end < n && expr.charAt(end) != c) {
                    end += expr.charAt(end) == '\\' ? 2 : 1;
                }
                if (end >= n) {
                    throw new IllegalArgumentException("unterminated string in formula: " + expr);
                }
                i = end + 1;
            } else if (Character.isDigit(c)) {
                while (i < n && (Character.isLetterOrDigit(expr.charAt(i)) || expr.charAt(i) == '.')) {
                    i++;
                }
            } else if (Character.isJavaIdentifierStart(c)) {
                int start = i;
                while (i < n && (Character.isJavaIdentifierPart(expr.charAt(i))
                        || expr.charAt(i) == '.' && i + 1 < n && Character.isJavaIdentifierStart(expr.charAt(i + 1)))) {
                    i++;
                }
                int next = i;
                while (next < n && Character.isWhitespace(expr.charAt(next))) {
                    next++;
                }
                String name = expr.substring(start, i);
                if ((next >= n || expr.charAt(next) != '(') && !WORDS.contains(name.toLowerCase(Locale.ROOT))) {
                    vars.add(name);
                }
            } else {
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                if (depth < 0) {
                    throw new IllegalArgumentException("unbalanced parentheses in formula: " + expr);
                }
                i++;
            }
        }
        if (depth != 0) {
            throw new IllegalArgumentException("unbalanced parentheses in formula: " + expr);
        }
        return vars.toArray(new String[0]);
    }
}
