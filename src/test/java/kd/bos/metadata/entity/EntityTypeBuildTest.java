/*
 * Builds entity metadata through BuildFixture and turns it into runtime entity types. It then
 * checks property classes, aliases, resolved references and build errors. The first test writes a
 * bill to XML and reads it back before building it. That bill holds one field of each listed class
 * plus an entry and a sub entry. The other tests cover duplicate keys and columns, a missing base
 * entity, a non-numeric data scope bound, and references that must follow an id remap. Some tests
 * insert rows into the meta and basedata databases and register a flex type, which the build then
 * reads.
 */
package kd.bos.metadata.entity;

import static kd.bos.metadata.BuildFixture.add;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.*;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.property.*;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.BuildFixture;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.businessfield.*;
import kd.bos.metadata.entity.commonfield.*;
import kd.bos.metadata.exception.ErrorInfo;

class EntityTypeBuildTest {

    /**
     * Maps each property name to the simple name of its class. Collectors.toMap throws on a
     * repeated name, so a duplicate property also fails the test.
     */
    private static Map<String, String> classes(EntityType type) {
        return type.getProperties().stream().collect(Collectors.toMap(IDataEntityProperty::getName, p -> p.getClass().getSimpleName()));
    }

    @Test
    void billOfEveryFieldClassReadFromItsXmlBuildsOnePropertyPerField() {
        String bd = BuildFixture.basedata("j10bd0000001", "j10_bd");
        // These two ids are registered so that the org and assistant fields resolve. Both entity
        // numbers are expected among the reference types checked at the end.
        BuildFixture.basedata("73f9bf0200001dac", "bos_org");
        BuildFixture.basedata("b649c83f00000aac", "bos_assistantdata_detail");
        FlexType flexType = new FlexType();
        flexType.setFormNumber("j10_bd");
        flexType.setDisplayProperty("3");
        // Flex type 101 is registered against form j10_bd, and the flex field below uses it.
        FlexEntityMetaUtils.register(101, flexType);

        ComboField combo = new ComboField();
        combo.setEditable(true);
        combo.getItems().add(new ComboItem(0, new LocaleString("A"), "A"));
        DateField date = new DateField();
        date.setOptionalRange("1");
        DateRangeField range = new DateRangeField();
        range.setStartDateFieldKey("dstart");
        range.setStartDateFieldName("fdstart");
        range.setEndDateFieldKey("dend");
        range.setEndDateFieldName("fdend");
        TimeRangeField times = new TimeRangeField();
        times.setStartDateFieldKey("tstart");
        times.setStartDateFieldName("ftstart");
        times.setEndDateFieldKey("tend");
        times.setEndDateFieldName("ftend");
        BasedataField basedata = new BasedataField();
        basedata.setBaseEntityId(bd);
        AssistantField asst = new AssistantField();
        // a type id that is gone is found again by cloud and type number
        asst.setAsstTypeId("1009");
        asst.setAsstCloudNumber("j10cloud");
        asst.setAsstTypeNumber("j10asst");
        // These rows put assistant type 1010 with number j10asst under the cloud numbered
        // j10cloud. The build is then expected to report asst type id "1010" instead of the
        // missing "1009".
        DB.execute(DBRoute.meta, "insert into t_meta_bizcloud (fid, fnumber) values (?, ?)", new Object[] {"j10cloud1", "j10cloud"});
        DB.execute(DBRoute.basedata, "insert into t_bas_assistantdata (fid, fnumber, fbizcloudid) values (?, ?, ?)",
                new Object[] {1010L, "j10asst", "j10cloud1"});
        MaterielField mat = new MaterielField();
        mat.setBaseEntityId(bd);
        ItemClassField itemClass = new ItemClassField();
        MulBasedataField mul = new MulBasedataField();
        mul.setBaseEntityId(bd);
        mul.setTableName("tk_j10_mulbd");
        mul.setEditSearchProp("number");
        FlexField flex = new FlexField();
        flex.setFlexType(101);
        RefBillField refBill = new RefBillField();
        refBill.setBillEntityId(bd);
        // field, key, class of its runtime property (the range fields give two properties each)
        Object[] fields = {new BillNoField(), "billno", "TextProp", new TextField(), "text", "TextProp", new DecimalField(), "dec",
                "DecimalProp", new AmountField(), "amount", "AmountProp", new BigIntField(), "bigint", "BigIntProp",
                new IntegerField(), "intf", "IntegerProp", new CheckBoxField(), "check", "BooleanProp", combo, "combo", "ComboProp",
                date, "date", "DateProp", new DateTimeField(), "datetime", "DateTimeProp", range, "range", null, times, "times", null,
                basedata, "basedata", "BasedataProp", asst, "asst", "AssistantProp", new OrgField(), "org", "MainOrgProp", mat, "mat",
                "MaterielProp", new ItemClassTypeField(), "ictype", "ItemClassTypeProp", itemClass, "ic", "ItemClassProp", mul,
                "mulbd", "MulBasedataProp", flex, "flex", "FlexProp", refBill, "refbill", "RefBillProp", new ExchangeRateField(),
                "exrate", "ExchangeRateProp", new AdminDivisionField(), "admin", "AdminDivisionProp", new ColorPickerField(), "color",
                "ColorPickerProp", new MulComboField(), "mulcombo", "MulComboProp", new MuliLangTextField(), "mltext",
                "MuliLangTextProp", new TimeField(), "time", "TimeProp", new CreaterField(), "creator", "CreaterProp",
                new ModifyDateField(), "modifydate", "ModifyDateProp"};
        // These entries are properties the triples do not give. The range fields add their start
        // and end keys, and the bill gets "entry" and its own "id".
        Map<String, String> expected = new HashMap<>(Map.of("dstart", "DateProp", "dend", "DateProp", "tstart", "TimeProp",
                "tend", "TimeProp", "entry", "EntryProp", "id", "LongProp"));
        EntityMetadata m = BuildFixture.entity("BillFormModel");
        BillEntity root = add(m, new BillEntity(), "j10bill00001", "j10_bill", null);
        root.setTableName("tk_j10_bill");
        // The step of 3 walks the triples, so field ids are j10f0, j10f3, j10f6 and so on.
        for (int i = 0; i < fields.length; i += 3) {
            add(m, (Field<?>) fields[i], "j10f" + i, (String) fields[i + 1], root.getId());
            // A null class means the field adds no property under its own key, as with the two
            // range fields.
            if (fields[i + 2] != null) {
                expected.put((String) fields[i + 1], (String) fields[i + 2]);
            }
        }
        // Items hold the root at index 0 and then the fields in triple order. Index 15 is
        // therefore the 15th field, "org", which getMainOrg is expected to return.
        root.setMainOrg(m.getItems().get(15).getId());
        // Index 17 is the 17th field, the item class type field "ictype", which the item class
        // field uses as its type field.
        itemClass.setTypeFieldId(m.getItems().get(17).getId());
        // The flex field takes its base data from the basedata field.
        flex.setRefBaseFieldId(basedata.getId());
        add(m, new EntryEntity(), "j10e1", "entry", root.getId()).setTableName("tk_j10_entry");
        add(m, new DecimalField(), "j10f90", "qty", "j10e1");
        // The sub entry hangs under the entry, so it appears as a collection property of the entry
        // type and not of the bill.
        add(m, new SubEntryEntity(), "j10s1", "subentry", "j10e1").setTableName("tk_j10_sub");
        add(m, new TextField(), "j10f91", "subtext", "j10s1");
        BuildFixture.index(m);

        MetadataSerializer ser = new MetadataSerializer("BillFormModel");
        // Writing to XML against a null base and reading back means the build runs on the read
        // copy. This checks that each field property survives serialization.
        EntityMetadata read = (EntityMetadata) ser.deserializeFromXml(ser.buildDiffXml(m, null), null);
        MainEntityType dt = read.buildDataEntityType();

        // The error messages are compared as a list, so a failure shows the messages themselves.
        assertEquals(List.of(), read.getBuildErrors().stream().map(ErrorInfo::getError).collect(Collectors.toList()));
        assertEquals(expected, classes(dt));

        EntityType entry = (EntityType) ((ICollectionProperty) dt.findProperty("entry")).getItemType();
        assertEquals("tk_j10_entry", entry.getAlias());
        // The entry type gets its own "id" and a "seq" property in addition to its fields.
        assertEquals(Map.of("qty", "DecimalProp", "subentry", "EntryProp", "id", "LongProp", "seq", "IntegerProp"), classes(entry));
        EntityType sub = (EntityType) ((ICollectionProperty) entry.findProperty("subentry")).getItemType();
        assertEquals("SubEntryType tk_j10_sub", sub.getClass().getSimpleName() + " " + sub.getAlias());

        assertEquals("billno", ((BillEntityType) dt).getBillNo());
        assertEquals("org", dt.getMainOrg());
        assertEquals("j10_bd", ((BasedataProp) dt.findProperty("basedata")).getBaseEntityId());
        // The id resolved through the inserted rows, not the one set on the field.
        assertEquals("1010", ((AssistantProp) dt.findProperty("asst")).getAsstTypeId());
        // The range start property is tied to the end key of the same range.
        assertEquals("dend", ((DateTimeProp) dt.findProperty("dstart")).getRelateDateTimeRange());
        assertTrue(((ComboProp) dt.findProperty("combo")).isEditable());
        MulBasedataProp mulProp = (MulBasedataProp) dt.findProperty("mulbd");
        assertEquals("number", mulProp.getEditSearchProp());
        // Each multi-basedata row holds a "fbasedataid" property that points at the same base
        // entity as the field.
        assertEquals("j10_bd", ((BasedataProp) mulProp.getDynamicCollectionItemPropertyType().findProperty("fbasedataid")).getBaseEntityId());
        assertTrue(dt.getRefPropTypes().stream().map(RefPropType::getId).collect(Collectors.toSet())
                .containsAll(List.of("j10_bd", "bos_org", "bos_assistantdata_detail")));
        // The date's optional range is read back from the XML on the field metadata itself.
        assertEquals("1", ((DateTimeField) read.getFieldByKey("date")).getOptionalRange());
    }

    @Test
    void repeatedKeysColumnsAndMissingReferencesAreBuildErrors() {
        MetadataHost.boot();
        EntityMetadata m = BuildFixture.entity("BillFormModel");
        add(m, new BillEntity(), "j10dup00001", "j10_dup", null).setTableName("tk_j10_dup");
        add(m, new TextField(), "j10d1", "a", "j10dup00001");
        // The second field keyed "a" repeats the key. This gives a level 1 error on the bill item
        // under the property name "a".
        add(m, new TextField(), "j10d2", "a", "j10dup00001").setFieldName("fother");
        // The missing base entity gives a level 2 error on the field, under BaseEntityId.
        add(m, new BasedataField(), "j10d3", "bd", "j10dup00001").setBaseEntityId("j10nosuchentity");
        // Field "b" uses column "fa", which the first "a" keeps as its alias. The collision is a
        // level 2 error, and "b" is left out of the type.
        add(m, new DecimalField(), "j10d4", "b", "j10dup00001").setFieldName("fa");
        add(m, new DecimalField(), "j10d5", "later", "j10dup00001");
        MainEntityType dt = BuildFixture.index(m).buildDataEntityType();

        assertEquals(List.of("1 j10dup00001 a", "2 j10d3 BaseEntityId", "2 j10dup00001 b"), m.getBuildErrors().stream()
                .map(e -> e.getLevel() + " " + e.getItemId() + " " + e.getPropertyName()).collect(Collectors.toList()));
        assertEquals("fa", dt.findProperty("a").getAlias());
        assertNull(dt.findProperty("b"));
        // The field added after the column collision is also expected to be absent, with no error
        // of its own.
        assertNull(dt.findProperty("later"));
    }

    @Test
    void aDataScopeBoundThatIsNoNumberIsABuildError() {
        EntityMetadata m = BuildFixture.entity("BillFormModel");
        add(m, new BillEntity(), "j10ds00001", "j10_ds", null).setTableName("tk_j10_ds");
        // The lower bound "x" is not a number, which gives a level 2 error on DataScope.
        add(m, new DecimalField(), "j10ds1", "qty", "j10ds00001").setDataScope("[x,100]");
        BuildFixture.index(m).buildDataEntityType();

        assertEquals(List.of("2 j10ds1 DataScope"), m.getBuildErrors().stream()
                .map(e -> e.getLevel() + " " + e.getItemId() + " " + e.getPropertyName()).collect(Collectors.toList()));
    }

    @Test
    void basedataKeepsItsNumberAndFlexFieldsAcrossAnIdRemap() {
        String bd = BuildFixture.basedata("j10bd0000001", "j10_bd");
        EntityMetadata m = BuildFixture.entity("BaseFormModel");
        BaseEntity root = add(m, new BaseEntity(), "j10base0001", "j10_base", null);
        root.setNumberFieldId(add(m, new TextField(), "j10b1", "number", root.getId()).getId());
        add(m, new BasedataField(), "j10b2", "aux", root.getId()).setBaseEntityId(bd);
        FlexField flex = add(m, new FlexField(), "j10b3", "flex", root.getId());
        flex.setRefBaseFieldId("j10b2");
        root.setFlexFieldId(flex.getId());
        // The map goes from old id to new id. resetItemId rewrites the references that hold these
        // ids, and the next line then renames the items themselves.
        Map<String, String> ids = new HashMap<>(Map.of("j10b1", "j10n1", "j10b2", "j10n2", "j10b3", "j10n3"));
        BuildFixture.index(m).resetItemId(ids);
        m.getItems().forEach(item -> item.setId(ids.getOrDefault(item.getId(), item.getId())));

        // The index is rebuilt after the rename so that the build looks items up by their new ids.
        m.createIndex(true);
        BasedataEntityType dt = (BasedataEntityType) m.buildDataEntityType();

        // The number and flex properties still resolve to their keys. The flex field's reference
        // now holds the new id "j10n2".
        assertEquals(List.of("number", "flex", "j10n2"), List.of(dt.getNumberProperty(), dt.getFlexProperty(), flex.getRefBaseFieldId()));
    }
}
