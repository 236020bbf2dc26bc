/*
 * Converts a BizRule into its runtime BR form and checks what carries over: source, sequence,
 * precondition, the actions that pass validation, and the field keys the rule depends on. An
 * action whose expression has no assignment target is dropped and recorded as a level-2 error on
 * the Expression property. A trigger-field setting replaces the derived dependencies, and a
 * malformed precondition throws KDException. The second test shows that dependencies are
 * recomputed from the current actions on each build.
 */
package kd.bos.metadata.entity.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.rule.BR;
import kd.bos.exception.KDException;

class BizRuleTest {

    private static FormulaAction formula(String expression) {
        FormulaAction action = new FormulaAction();
        action.setExpression(expression);
        return action;
    }

    /**
     * Set.of throws on duplicate elements, so this also fails if the joined key string repeats a
     * key; order is ignored.
     */
    private static Set<String> keys(String joined) {
        return Set.of(joined.split(","));
    }

    @Test
    void ruleBecomesRuntimeRuleWithDependenciesAndOnlyValidActions() {
        BizRule rule = new BizRule();
        rule.setId("j16rule1");
        rule.setSeq(3);
        rule.setPreCondition("entry.qty > 0 and isnull(memo)");
        rule.getTrueActions().addAll(List.of(formula("amount = price * qty"), formula("no target")));
        CallFieldChangeAction change = new CallFieldChangeAction();
        change.setExpression("amount");
        rule.getFalseActions().add(change);

        BR br = rule.buildEntityRule("j16_bill");

        assertEquals(List.of("j16_bill", 3, "entry.qty > 0 and isnull(memo)"), List.of(br.getSource(), br.getSeq(), br.getPreCondition()));
        assertEquals(1, br.getTrueActions().size());
        Map<String, Object> action = br.getTrueActions().get(0);
        // The formula is the text after '=', kept with its leading space: 'amount = price * qty'
        // gives field key amount and formula ' price * qty'.
        assertEquals(List.of("kd.bos.entity.rule.FormulaAction", "amount", " price * qty"),
                List.of(action.get("class"), action.get("fieldkey"), action.get("formula")));
        // the action depends on the fields of its formula and of the rule's precondition
        assertEquals(Set.of("entry", "memo", "price", "qty"), action.get("dependencyFields"));
        assertEquals("kd.bos.entity.rule.CallFieldChangeAction", br.getFalseActions().get(0).get("class"));
        assertEquals(Set.of("entry", "memo", "price", "qty"), keys(br.getDepFldKeys()));
        assertEquals(List.of("2 Expression"), rule.getErrorInfos().stream()
                .map(e -> e.getLevel() + " " + e.getPropertyName()).collect(Collectors.toList()));

        // Each trigger entry has the form key(path), and only the path in parentheses becomes a
        // dependency, giving 'entry.qty,price'.
        rule.setTriggerField("qty(entry.qty),price(price)");
        assertEquals("entry.qty,price", rule.buildEntityRule("j16_bill").getDepFldKeys());
        // The rebuild leaves one error even though the invalid action is still present, so errors
        // from the earlier build are not kept alongside the new ones.
        assertEquals(1, rule.getErrorInfos().size());

        rule.setPreCondition("qty > (1");
        assertThrows(KDException.class, () -> rule.buildEntityRule("j16_bill"));
    }

    @Test
    void aRebuiltRuleDependsOnlyOnItsCurrentActions() {
        BizRule rule = new BizRule();
        FormulaAction action = formula("netamount = weight");
        rule.getTrueActions().add(action);
        assertEquals("weight", rule.buildEntityRule("j16_bill").getDepFldKeys());
        // Changing the action after a build alters the next build's dependencies, so nothing from
        // the first build is reused.
        action.setExpression("netamount = volume");
        assertEquals("volume", rule.buildEntityRule("j16_bill").getDepFldKeys());
    }
}
