/*
 * Fills a ValidationTypes list with rules that differ in disabled flag, operation black and white
 * lists, applied range with app numbers, and entity number. It then checks which rules filter
 * keeps for a given app, entity and operation, always in their original order. It also checks that
 * find on a filtered result returns the same instance and returns null for a rule that was
 * removed.
 */
package kd.bos.metadata.entity.validation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ValidationTypesTest {

    private static ValidationType type(ValidationTypes types, String id, int range, String apps, String entity, String black, String white) {
        ValidationType t = new ValidationType();
        t.setId(id);
        t.setAppliedRange(range);
        t.setAppNumbers(apps);
        t.setEntityNumber(entity);
        t.setOpBlackList(black);
        t.setOpWhiteList(white);
        types.getTypes().add(t);
        return t;
    }

    private static List<String> ids(ValidationTypes types) {
        return types.getTypes().stream().map(ValidationType::getId).collect(Collectors.toList());
    }

    @Test
    void filterKeepsEnabledRulesOfTheAppEntityAndOperation() {
        ValidationTypes types = new ValidationTypes();
        ValidationType all = type(types, "all", 0, null, null, null, null);
        type(types, "off", 0, null, null, null, null).setDisabled(true);
        type(types, "noDelete", 0, null, null, "delete,unaudit", null);
        type(types, "saveOnly", 0, null, null, null, "Save,submit");
        type(types, "apps", 1, "fi,scm", null, null, null);
        type(types, "bill", 3, null, "J16_Bill", null, null);

        // Matching ignores case: whitelist 'Save' admits 'save', entity 'J16_Bill' admits
        // 'j16_bill', and in the next call blacklist 'delete' rejects 'Delete'.
        assertEquals(List.of("all", "noDelete", "saveOnly", "apps", "bill"), ids(types.filter("scm", "j16_bill", "save")));
        assertEquals(List.of("all", "bill"), ids(types.filter("hr", "j16_bill", "Delete")));
        // A null app drops the range-1 rule, and entity 'other' drops the range-3 rule.
        assertEquals(List.of("all", "noDelete"), ids(types.filter(null, "other", "audit")));
        // An empty operation passes both the blacklist and the whitelist, while an empty app still
        // fails the app-number rule.
        assertEquals(List.of("all", "noDelete", "saveOnly", "bill"), ids(types.filter("", "j16_bill", "")));

        ValidationTypes filtered = types.filter("scm", "j16_bill", "save");
        assertSame(all, filtered.find("all"));
        assertNull(filtered.find("off"));
    }
}
