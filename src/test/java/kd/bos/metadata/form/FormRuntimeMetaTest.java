/*
 * Builds a bill entity with header fields, a basedata field with a flex field bound to it, and an
 * entry holding a sub-entry and an entry rule. It then builds a form with a panel, grids, a format
 * rule, a front-end lock rule, a form variable, and list and mobile sub-forms.
 * buildRuntimeMetadata turns all of this into typed runtime records, which the first test keys by
 * type, number and key in output order and inspects as JSON. The second test calls
 * SetFieldFmtAction.buildClientAction directly to check how grid columns and header fields are
 * grouped in the client payload.
 */
package kd.bos.metadata.form;

import static kd.bos.metadata.BuildFixture.add;
import static kd.bos.metadata.BuildFixture.json;
import static kd.bos.metadata.BuildFixture.type;
import static kd.bos.metadata.BuildFixture.el;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.form.control.Control;
import kd.bos.metadata.BuildFixture;
import kd.bos.metadata.entity.*;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.*;
import kd.bos.metadata.form.front.FormVariable;
import kd.bos.metadata.form.rule.*;

class FormRuntimeMetaTest {

    /** The host's list control: appends one record for the bill it lists. */
    public static class ListAp extends ControlAp<Control> implements IBillListAp {
        @Override
        public void buildList(FormMetadata billMeta, FormMetadata listMeta, List<RuntimeFormMeta> metas, String version) {
            // The list record starts from the list form's runtime meta, but is re-keyed as the
            // bill key plus _list with Form type, which yields the Form:j12_bill_list record.
            RuntimeFormMeta meta = listMeta.createRuntimeFormMeta();
            meta.setKey(billMeta.getKey() + "_list");
            meta.setType(RuntimeMetaType.Form.getValue());
            metas.add(meta);
        }

        /**
         * Mobile list building adds nothing, so no mobile list record appears.
         */
        @Override
        public void buildMobList(FormMetadata billMeta, FormMetadata listMeta, List<RuntimeFormMeta> metas, String version) {
        }
    }

    /**
     * The id names the field or grid the style targets; a null colour and a zero font size are
     * left out of the client style map, as the assertions show.
     */
    private static DisplayStyle style(String id, String foreColor, int fontSize) {
        DisplayStyle style = new DisplayStyle();
        style.setId(id);
        style.setForeColor(foreColor);
        style.setFontSize(fontSize);
        return style;
    }

    /**
     * Sets id, key and parent, then binds the control to entity field fieldId; the generic return
     * type lets callers keep the subclass.
     */
    private static <T extends FieldAp> T field(T ap, String id, String key, String parentId, String fieldId) {
        el(ap, id, key, parentId).setFieldId(fieldId);
        return ap;
    }

    @Test
    void billFormGivesRulesConfigControlsListMobileAndClientRecords() {
        String bd = BuildFixture.basedata("j12bd0000001", "j12_bd");
        EntityMetadata m = BuildFixture.entity("BillFormModel");
        String r = add(m, new BillEntity(), "j12bill00001", "j12_bill", null).getId();
        add(m, new TextField(), "j12f1", "text", r);
        add(m, new BasedataField(), "j12f2", "Material", r).setBaseEntityId(bd);
        // The flex field references the Material basedata field, which produces the binderMap
        // entry material.child -> [flex], with the key lower-cased.
        add(m, new FlexField(), "j12f3", "flex", r).setRefBaseFieldId("j12f2");
        EntryEntity entry = add(m, new EntryEntity(), "j12e1", "Entry", r);
        add(m, new DecimalField(), "j12f4", "qty", "j12e1");
        add(m, new SubEntryEntity(), "j12s1", "sub", "j12e1");
        add(m, new TextField(), "j12f5", "subtext", "j12s1");
        BizRule entryRule = new BizRule();
        entryRule.setId("j12br1");
        entryRule.setPreCondition("qty > 0");
        entry.getRules().add(entryRule);
        BuildFixture.index(m);

        // Control j12a4 binds a field id that the entity lacks; it produces the level-2 build
        // error checked at the end.
        FormMetadata f = BuildFixture.form(m, el(new FlexPanelAp(), "j12p1", "panel", r),
                field(new FieldAp(), "j12a1", "text", "j12p1", "j12f1"), field(new FieldAp(), "j12a2", "Material", "j12p1", "j12f2"),
                field(new FieldAp(), "j12a3", "flex", "j12p1", "j12f3"), field(new FieldAp(), "j12a4", "ghost", r, "j12nosuch"),
                el(new EntryAp(), "j12g1", "grid1", r), field(new EntryFieldAp(), "j12c1", "qty", "j12g1", "j12f4"),
                el(new EntryAp(), "j12g2", "subgrid", r), field(new EntryFieldAp(), "j12c2", "subtext", "j12g2", "j12f5"));
        ((EntryAp) f.getItem("j12g1")).setEntryId("j12e1");
        ((EntryAp) f.getItem("j12g2")).setEntryId("j12s1");
        // setEntryId ties grid1 to the entry and subgrid to the sub-entry, which makes subgrid a
        // sub-entry grid of grid1.
        BillFormAp root = (BillFormAp) f.getRootAp();
        FormRule rule = new FormRule();
        rule.setId("j12fr1");
        SetFieldFmtAction fieldFmt = new SetFieldFmtAction();
        fieldFmt.setId("j12act1");
        // The action targets grid column j12c1 by control id, while its style is keyed by the
        // field key qty.
        fieldFmt.getFields().add(new FieldId("j12c1"));
        fieldFmt.getDisplayStyles().add(style("qty", "#f00", 0));
        SetRowFmtAction rowFmt = new SetRowFmtAction();
        rowFmt.setId("j12act2");
        rowFmt.getDisplayStyles().add(style("j12g1", null, 14));
        rule.getTrueActions().addAll(List.of(fieldFmt, rowFmt));
        root.getRules().add(rule);
        FrontEndRule front = new FrontEndRule();
        front.setId("j12fe1");
        FrontEndRuleAction lock = new FrontEndRuleAction();
        lock.setId("j12act3");
        lock.setType("LockFieldAction");
        // Front-end fields are addressed by key, and grid1.qty, in grid.field form, is sent as a
        // fieldStates entry under grid1.
        for (String key : new String[] {"text", "grid1.qty"}) {
            FrontRuleField fe = new FrontRuleField();
            fe.setKey(key);
            lock.getFeFields().add(fe);
        }
        front.getActions().add(lock);
        root.getFrontEndRules().add(front);
        FormVariable variable = new FormVariable();
        variable.setNumber("limit");
        // With type '1' the value string arrives in the client formvar as the number 1.5.
        variable.setType("1");
        variable.setValue("1.5");
        root.getFormVariables().add(variable);
        FormMetadata list = new FormMetadata();
        // The list form's _BillList_ control is a ListAp, whose buildList adds the list record.
        list.getItems().addAll(List.of(el(new FormAp(), "j12list0001", "j12_bill_list", null), el(new ListAp(), "_BillList_", "billlist", null)));
        root.setListMeta(list);
        FormMetadata mob = new FormMetadata();
        mob.setModelType("MobileBillFormModel");
        // The mobile form reuses header field j12f1 through a control with no parent.
        mob.getItems().addAll(List.of(el(new MobileBillFormAp(), "j12mob00001", "j12_bill_m", null), field(new FieldAp(), "j12m1", "text", null, "j12f1")));
        root.setMobMeta(mob);
        f.bindEntityMetadata(m);

        Map<String, String> records = new LinkedHashMap<>();
        // LinkedHashMap keeps output order, so the key list asserted below checks record order as
        // well as presence; type turns the numeric record type into its name.
        f.buildRuntimeMetadata("j12v1").forEach(x -> records.put(type(x.getType()) + ":" + x.getNumber() + ":" + x.getKey(), x.getData()));

        // The rule record comes first and the bill's client record last, after the list and mobile
        // records.
        assertEquals(List.of("Rule:j12_bill:_formrules", "Form:j12_bill:j12_bill", "Control:j12_bill:j12_bill",
                "Version:j12_bill:j12_bill", "Form:j12_bill_list:j12_bill_list", "Form:j12_bill_mob:j12_bill_mob",
                "Control:j12_bill_mob:j12_bill_mob", "Version:j12_bill_mob:j12_bill_mob", "Client:j12_bill_mob:j12_bill_mob",
                "Client:j12_bill:j12_bill"), List.copyOf(records.keySet()));
        List<?> rules = SerializationUtils.fromJsonString(records.get("Rule:j12_bill:_formrules"), List.class);
        // Rules are grouped by owner: the bill form's own group, then the entry's.
        assertEquals(List.of("j12_bill", "Entry"), rules.stream().map(x -> ((Map<?, ?>) x).get("key")).collect(Collectors.toList()));
        Map<?, ?> config = json(records.get("Form:j12_bill:j12_bill"));
        assertEquals(2, config.get("ruleCount"));
        assertEquals(List.of("flex"), ((Map<?, ?>) config.get("binderMap")).get("material.child"));
        String controls = records.get("Control:j12_bill:j12_bill");
        assertTrue(controls.contains("\"flexKey\":\"flex\""), controls);
        assertTrue(controls.contains("kd.bos.form.control.EntryGrid") && controls.contains("kd.bos.form.control.SubEntryGrid"));
        // Building also writes subgrid into grid1's sub-entry grid list on the design object
        // itself.
        assertEquals(List.of("subgrid"), ((EntryAp) f.getItem("j12g1")).getSubEntryGrids());

        Map<?, ?> client = json(records.get("Client:j12_bill:j12_bill"));
        assertEquals("billform", client.get("type"));
        Map<?, ?> acts = (Map<?, ?>) client.get("acts");
        // The client action's p groups styled columns under their grid key: qty appears in grid1's
        // fieldsStyle, with fc holding the foreground colour.
        assertEquals(Map.of("a", "setFieldsStyle", "r", "j12fr1", "p", List.of(Map.of("key", "grid1",
                "fieldsStyle", List.of(Map.of("fieldKey", "qty", "style", Map.of("fc", "#f00")))))), acts.get("j12act1"));
        assertEquals(List.of(Map.of("key", "grid1", "style", Map.of("fs", 14))), ((Map<?, ?>) acts.get("j12act2")).get("p"));
        Map<?, ?> facts = (Map<?, ?>) ((Map<?, ?>) ((List<?>) client.get("facts")).get(0)).get("j12act3");
        assertEquals(List.of("text", Map.of("grid1", Map.of("fieldStates", List.of("qty")))), facts.get("p"));
        Map<?, ?> formVar = (Map<?, ?>) ((List<?>) client.get("formvar")).get(0);
        // The value is compared as a double because the JSON number type is not fixed.
        assertEquals(List.of("limit", 1.5), List.of(formVar.get("number"), ((Number) formVar.get("value")).doubleValue()));
        // a control whose field is missing is a level-2 build error
        assertEquals(List.of(2), f.getBuildErrors().stream().map(e -> e.getLevel()).collect(Collectors.toList()));
    }

    @Test
    void fieldFormatRuleSendsTheGridAndAHeaderFieldEachUnderItsOwnKey() {
        // No entity is bound; a bare form with grid1 holding qty and price, plus a header field
        // Text, is enough for buildClientAction.
        FormMetadata f = new FormMetadata();
        f.getItems().addAll(List.of(el(new FormAp(), "j12x0", "j12_x", null), el(new EntryAp(), "j12xg", "grid1", "j12x0"),
                el(new EntryFieldAp(), "j12xc1", "qty", "j12xg"), el(new EntryFieldAp(), "j12xc2", "price", "j12xg"),
                el(new FieldAp(), "j12xa", "Text", "j12x0")));
        f.createIndex();
        SetFieldFmtAction fieldFmt = new SetFieldFmtAction();
        fieldFmt.setId("j12xact");
        // Three targets, two grid columns and one header field, but only qty has a style.
        List.of("j12xc1", "j12xc2", "j12xa").forEach(id -> fieldFmt.getFields().add(new FieldId(id)));
        fieldFmt.getDisplayStyles().add(style("qty", "#f00", 0));
        Map<String, Object> acts = new HashMap<>();
        fieldFmt.buildClientAction(f, "j12xr", acts);

        // Both columns fall under the single grid1 entry, where unstyled price does not appear,
        // and the header field stands alone with its key lower-cased to text.
        assertEquals(List.of(Map.of("key", "grid1", "fieldsStyle", List.of(Map.of("fieldKey", "qty", "style", Map.of("fc", "#f00")))),
                Map.of("key", "text")), ((Map<?, ?>) acts.get("j12xact")).get("p"));
    }
}
