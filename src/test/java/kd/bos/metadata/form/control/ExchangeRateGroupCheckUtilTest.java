/*
 * Runs ExchangeRateGroupCheckUtil.checkExchangeRateGroupField on a bill whose exchange-rate field
 * points at four sibling fields and a quotation combo, then reads back the build errors it leaves
 * on the entity metadata. The check helper builds the entity, indexes it, lays out one control per
 * key and hands both to the check. Its flags vary one setting group at a time: clean settings,
 * placement of the rate field in an entry, a dangling binding, the mobile model and an omitted
 * control. Each assertion pins the exact list of "level property" strings.
 */
package kd.bos.metadata.form.control;

import static kd.bos.metadata.BuildFixture.add;
import static kd.bos.metadata.BuildFixture.el;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.BuildFixture;
import kd.bos.metadata.entity.*;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.ExchangeRateField;
import kd.bos.metadata.entity.commonfield.*;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

class ExchangeRateGroupCheckUtilTest {

    /**
     * Position matters: index i gives field id "j18f"+i and control id "j18a"+i, so 0 is the
     * original currency, 4 the quotation combo and 5 the rate field itself.
     */
    private static final String[] KEYS = {"orig", "target", "ratetable", "ratedate", "quotation", "rate"};

    /** An exchange-rate group on a bill (the rate in the entry when inEntry) and its warnings; clean: all set as required. */
    private static List<String> check(String modelType, boolean inEntry, boolean clean, boolean bound, String... omitControls) {
        // Every element is created with a fixed id, and the rate field below refers to its
        // partners only through these ids.
        EntityMetadata m = BuildFixture.entity(modelType);
        String r = add(m, new BillEntity(), "j18bill00001", "j18_bill", null).getId();
        add(m, new EntryEntity(), "j18e1", "entry", r);
        List<Field<?>> fields = new ArrayList<>();
        fields.add(add(m, new BasedataField(), "j18f0", KEYS[0], r));
        fields.add(add(m, new BasedataField(), "j18f1", KEYS[1], r));
        fields.add(add(m, new BasedataField(), "j18f2", KEYS[2], r));
        fields.add(add(m, new DateField(), "j18f3", KEYS[3], r));
        ComboField quotation = add(m, new ComboField(), "j18f4", KEYS[4], r);
        quotation.getItems().add(new ComboItem(0, new LocaleString("direct"), "0"));
        // Only the unclean case changes the indirect item's value from "1" to "2"; it is the sole
        // source of the "Items" error in the second assertion.
        quotation.getItems().add(new ComboItem(1, new LocaleString("indirect"), clean ? "1" : "2"));
        fields.add(quotation);
        ExchangeRateField rate = add(m, new ExchangeRateField(), "j18f5", KEYS[5], inEntry ? "j18e1" : r);
        fields.add(rate);
        rate.setOriginalCurrencyFieldId("j18f0");
        // A target id matching no field; with it the check reports only "Binding" and none of the
        // setting errors the same unclean group otherwise yields.
        rate.setTargetCurrencyFieldId(bound ? "j18f1" : "j18nosuch");
        rate.setExRateTypeFieldId("j18f2");
        rate.setExRateDateFieldId("j18f3");
        rate.setExRateQuotationId("j18f4");
        // Clean makes every field must-input; unclean leaves just the quotation optional, which
        // gives the "MustInput" error.
        fields.forEach(x -> x.setMustInput(clean || x != quotation));
        // Indexing runs after all fields exist, so the id lookups made by the check can resolve.
        BuildFixture.index(m);
        List<ControlAp<?>> aps = new ArrayList<>(List.of(el(new EntryAp(), "j18g1", "grid", r)));
        for (int i = 0; i < KEYS.length; i++) {
            if (!List.of(omitControls).contains(KEYS[i])) {
                // Only the rate control, and only when the field sits in the entry, becomes an
                // EntryFieldAp under the grid; all others stay on the root.
                boolean entryAp = i == 5 && inEntry;
                FieldAp ap = el(entryAp ? new EntryFieldAp() : new FieldAp(), "j18a" + i, KEYS[i], entryAp ? "j18g1" : r);
                ap.setFieldId("j18f" + i);
                // Unclean turns off the update event on the original-currency control alone.
                ap.setFireUpdEvt(clean || i != 0);
                // The quotation is always locked in "new,edit"; the others get "submit" when clean
                // and "new" when not.
                ap.setLock(i == 4 ? "new,edit" : clean ? "submit" : "new");
                aps.add(ap);
            }
        }
        FormMetadata f = BuildFixture.form(m, aps.toArray(new ControlAp<?>[0]));
        ((EntryAp) f.getItem("j18g1")).setEntryId("j18e1");

        // The check returns nothing; its findings are read from m's build errors on the next line.
        ExchangeRateGroupCheckUtil.checkExchangeRateGroupField(f, m);
        return m.getBuildErrors().stream().map(e -> e.getLevel() + " " + e.getPropertyName()).collect(Collectors.toList());
    }

    @Test
    void groupIsCheckedForBindingSettingsAndPlacement() {
        assertEquals(List.of(), check("BillFormModel", false, true, true));
        assertEquals(List.of("1 Lock", "1 MustInput", "1 Items", "1 FireUpdEvt"), check("BillFormModel", false, false, true));
        // Only moving the rate into the entry changes from the clean case, and that yields a
        // single "Plugins" error.
        assertEquals(List.of("1 Plugins"), check("BillFormModel", true, true, true));
        assertEquals(List.of("1 Binding"), check("BillFormModel", false, false, false));
        // On the mobile model, leaving out the date control gives only "Control", even with the
        // unclean settings.
        assertEquals(List.of("1 Control"), check("MobileBillFormModel", false, false, true, "ratedate"));
        // The same unclean group on mobile reports Lock and FireUpdEvt but not MustInput or Items,
        // unlike the bill model.
        assertEquals(List.of("1 Lock", "1 FireUpdEvt"), check("MobileBillFormModel", false, false, true));
    }
}
