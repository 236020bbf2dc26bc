// Stand-in for the platform's date formula: evaluates now / today, optionally plus or minus whole days, to a Date.
package kd.bos.form.field;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateTimeFormula {
    private static final DateTimeFormula INSTANCE = new DateTimeFormula();
    private static final Pattern FORMULA = Pattern.compile("(?i)\\s*(now|today)(?:\\(\\))?\\s*(?:([+-])\\s*(\\d+))?\\s*");

    private DateTimeFormula() {
    }

    public static DateTimeFormula getDateTimeFormula() {
        return INSTANCE;
    }

    /**
     * Returns the Date the formula names, e.g. "today", "now()" or "today()+7" (days), a variable's value
     * when the formula is a key of variables, or null for any other text.
     */
    public Object runFormula(String formula, Map<String, Object> variables) {
        if (variables.containsKey(formula)) {
            return variables.get(formula);
        }
        Matcher m = FORMULA.matcher(formula);
        if (!m.matches()) {
            return null;
        }
        LocalDateTime base = "now".equalsIgnoreCase(m.group(1)) ? LocalDateTime.now() : LocalDate.now().atStartOfDay();
        if (m.group(2) != null) {
            long days = Long.parseLong(m.group(3));
            base = base.plusDays("+".equals(m.group(2)) ? days : -days);
        }
        return Date.from(base.atZone(ZoneId.systemDefault()).toInstant());
    }
}
