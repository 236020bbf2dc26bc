/*
 * Builds an entity with a bill header, one entry and eight entry fields of different kinds. It
 * then lays out a form grid whose column controls each bind one of those fields, and checks which
 * ReportColumn subclass and field type ReportColumnFactory produces for each column. Settings made
 * on the form controls (summary, combo display style, date mask) must reach the columns, and so
 * must basedata entity ids and the currency link. A final check sets the isQueryDataSource
 * thread-cache flag and expects the multi-basedata column to report a different type.
 */
package kd.bos.metadata.entity.report;

import static kd.bos.metadata.BuildFixture.add;
import static kd.bos.metadata.BuildFixture.el;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.*;
import kd.bos.metadata.BuildFixture;
import kd.bos.metadata.entity.*;
import kd.bos.metadata.entity.businessfield.*;
import kd.bos.metadata.entity.commonfield.*;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;

class ReportColumnFactoryTest {

    /**
     * Joins class name, key, field type and caption, so one string comparison covers all four for
     * each column.
     */
    private static String describe(ReportColumn c) {
        return c.getClass().getSimpleName() + " " + c.getFieldKey() + " " + c.getFieldType() + " " + c.getCaption().getLocaleValue();
    }

    @Test
    void entryFieldControlsBecomeTypedReportColumns() {
        String bd = BuildFixture.basedata("j17bd0000001", "j17_bd");
        EntityMetadata m = BuildFixture.entity("ReportFormModel");
        add(m, new BillEntity(), "j17rpt00001", "j17_rpt", null);
        add(m, new EntryEntity(), "j17e1", "rows", "j17rpt00001");
        add(m, new BasedataField(), "j17f1", "currency", "j17e1").setBaseEntityId(bd);
        // The amount field links to the currency field by its id, j17f1; the resulting column
        // reports that link by key, currency.
        add(m, new AmountField(), "j17f2", "amount", "j17e1").setCurrencyFieldId("j17f1");
        ComboField combo = add(m, new ComboField(), "j17f3", "status", "j17e1");
        combo.getItems().add(new ComboItem(0, new LocaleString("Open"), "A"));
        add(m, new DateTimeField(), "j17f4", "date", "j17e1");
        add(m, new MulBasedataField(), "j17f5", "tags", "j17e1").setBaseEntityId(bd);
        add(m, new TelephoneField(), "j17f6", "phone", "j17e1");
        add(m, new TimeField(), "j17f7", "time", "j17e1");
        add(m, new CheckBoxField(), "j17f8", "flag", "j17e1");
        BuildFixture.index(m);
        String[] keys = {"currency", "amount", "status", "date", "tags", "phone", "time", "flag"};
        FormMetadata f = BuildFixture.form(m, el(new EntryAp(), "j17g1", "grid", "j17rpt00001"));
        // Control ids j17c1..j17c8 and field ids j17f1..j17f8 share the index i+1, so control
        // j17c2 binds field j17f2 (amount); the creation loop and the casts below rely on this
        // pairing.
        for (int i = 0; i < keys.length; i++) {
            EntryFieldAp ap = el(new EntryFieldAp(), "j17c" + (i + 1), keys[i], "j17g1");
            ap.setFieldId("j17f" + (i + 1));
            f.getItems().add(ap);
        }
        // getItem finds controls only after the index is built, so the control settings below have
        // to follow createIndex.
        f.createIndex(true);
        ((EntryFieldAp) f.getItem("j17c2")).setSummary(1);
        ((EntryFieldAp) f.getItem("j17c3")).setComboShowStyle(2);
        ((EntryFieldAp) f.getItem("j17c4")).setMask("yyyy-MM");
        f.bindEntityMetadata(m);

        ReportColumn[] cols = new ReportColumn[keys.length];
        for (int i = 0; i < keys.length; i++) {
            cols[i] = ReportColumnFactory.createReportColumnBuilder((EntryFieldAp) f.getItem("j17c" + (i + 1)));
        }

        // Basedata, multi-basedata and checkbox fields yield the plain ReportColumn class, and
        // multi-basedata reports as text here, unlike in the query-datasource case at the end.
        assertEquals(List.of("ReportColumn currency basedata currency", "DecimalReportColumn amount amount amount",
                "ComboReportColumn status combofield status", "DateTimeReportColumn date date date", "ReportColumn tags text tags",
                "TextReportColumn phone text phone", "TimeReportColumn time time time", "ReportColumn flag checkbox flag"),
                List.of(cols).stream().map(ReportColumnFactoryTest::describe).collect(java.util.stream.Collectors.toList()));
        // A basedata column carries the referenced entity key and uses name as its display
        // property.
        assertEquals(List.of("j17_bd", "name"), List.of(cols[0].getEntityId(), cols[0].getDisplayProp()));
        assertEquals(List.of("currency", 1), List.of(cols[1].getCurrencyField(), ((DecimalReportColumn) cols[1]).getSummary()));
        ComboReportColumn comboColumn = (ComboReportColumn) cols[2];
        assertEquals(List.of(2, "A"), List.of(comboColumn.getComboShowStyle(), comboColumn.getComboItems().get(0).getValue()));
        assertEquals("yyyy-MM", ((DateTimeReportColumn) cols[3]).getMask());

        // The flag is set to null in finally, so later code on this thread does not see it even if
        // an assertion fails.
        ThreadCache.put("isQueryDataSource", Boolean.TRUE);
        try {
            ReportColumn tags = ReportColumnFactory.createReportColumnBuilder((EntryFieldAp) f.getItem("j17c5"));
            assertEquals(List.of("mulbasedata", "j17_bd"), List.of(tags.getFieldType(), tags.getEntityId()));
        } finally {
            ThreadCache.put("isQueryDataSource", null);
        }
    }
}
