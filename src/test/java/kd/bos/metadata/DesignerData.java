// Test data for the designer-helper tests: a basedata and a bill (header number and basedata field, entry with a quantity), and a form view as the host hands it to plug-ins and dialogs.
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;

/**
 * All ids are built from a caller-given prefix, so tests that use different prefixes write
 * separate records to the shared metadata store.
 */
public final class DesignerData {
    private DesignerData() {
    }

    /**
     * Sets id, key, name and parent in place and returns the same element, so calls can be
     * chained; a null name stays null instead of becoming an empty LocaleString.
     */
    public static <T extends AbstractElement> T el(T e, String id, String key, String name, String parentId) {
        e.setId(id);
        e.setKey(key);
        e.setName(name == null ? null : new LocaleString(name));
        e.setParentId(parentId);
        return e;
    }

    /**
     * The column name is "f" plus the key, so key "qty" gives column "fqty".
     */
    public static <T extends Field<?>> T field(T f, String id, String key, String name, String parentId) {
        el(f, id, key, name, parentId).setFieldName("f" + key);
        return f;
    }

    /** Saves basedata p_mat (id pB, number and name fields) and returns its id. */
    public static String saveBasedata(String p) {
        // With p "j32" this gives basedata id "j32B", number "j32_mat", table "t_j32_mat", and a
        // name field "j32Bm" under the basedata root.
        saveBase(p + "B", p + "_mat", "t_" + p + "_mat", field(new TextField(), p + "Bm", "name", "Name", p + "B"));
        return p + "B";
    }

    /** Saves a basedata with a varchar key, a number field and the given fields. */
    public static void saveBase(String id, String number, String table, Field<?>... fields) {
        MetadataHost.boot();
        EntityMetadata em = new EntityMetadata();
        BaseEntity b = el(new BaseEntity(), id, number, number, null);
        b.setTableName(table);
        b.setPkType(0);
        // The number field id is set before that field exists; the field is added below with the
        // same id plus "n", so the two must change together.
        b.setNumberFieldId(id + "n");
        // Only a field whose key is exactly "name" becomes the name field; if none is passed, no
        // name field id is set.
        for (Field<?> f : fields) {
            if ("name".equals(f.getKey())) {
                b.setNameFieldId(f.getId());
            }
        }
        em.getItems().add(b);
        em.getItems().add(field(new TextField(), id + "n", "number", "Number", id));
        em.getItems().addAll(List.of(fields));
        FormMetadata fm = new FormMetadata();
        // The form has just a root FormAp that shares the entity's id and key, and no controls.
        fm.getItems().add(el(new FormAp(), id, number, number, null));
        save("BaseFormModel", id, number, fm, em);
    }

    /** Bill p_bill (id pE): billno, material referring to baseId, entry "entry" (id pE2) with qty. */
    public static EntityMetadata bill(String p, String baseId) {
        // With p "j32" the ids are root "j32E", billno "j32E1", entry "j32E2", material "j32E3"
        // and qty "j32E4"; billForm and the tests rely on these suffixes.
        String id = p + "E";
        EntityMetadata em = new EntityMetadata();
        BillEntity b = el(new BillEntity(), id, p + "_bill", "Bill", null);
        b.setTableName("t_" + p + "_bill");
        em.getItems().add(b);
        em.getItems().add(field(new TextField(), id + "1", "billno", "No", id));
        BasedataField bd = field(new BasedataField(), id + "3", "material", "Material", id);
        // baseId may be null, as some tests pass it, and then material refers to no basedata.
        bd.setBaseEntityId(baseId);
        em.getItems().add(bd);
        EntryEntity e = el(new EntryEntity(), id + "2", "entry", "Details", id);
        e.setTableName("t_" + p + "_entry");
        em.getItems().add(e);
        // qty's parent is the entry id, so it is an entry field, not a header field.
        em.getItems().add(field(new DecimalField(), id + "4", "qty", "Qty", id + "2"));
        // Only the model type is set here; the entity's own id and key are set when it is saved.
        em.setModelType("BillFormModel");
        return em;
    }

    /** The bill's layout: header field controls and the entry grid with its quantity column. */
    public static FormMetadata billForm(String p) {
        String id = p + "E";
        FormMetadata fm = new FormMetadata();
        fm.getItems().add(el(new BillFormAp(), id, p + "_bill", "Bill", null));
        // Each header control gets id "a" plus the suffix and binds to the field with the same
        // suffix, so control "j32Ea1" binds field "j32E1".
        for (String[] f : new String[][] { { "1", "billno", "No" }, { "3", "material", "Material" } }) {
            FieldAp ap = el(new FieldAp(), id + "a" + f[0], f[1], f[2], id);
            ap.setFieldId(id + f[0]);
            fm.getItems().add(ap);
        }
        EntryAp entry = el(new EntryAp(), id + "2", "entry", "Details", id);
        // The entry grid control shares the entry entity's id and binds to it.
        entry.setEntryId(id + "2");
        fm.getItems().add(entry);
        // The column's parent is the grid control id, so the quantity column sits inside the grid.
        EntryFieldAp qty = el(new EntryFieldAp(), id + "a4", "qty", "Qty", id + "2");
        qty.setFieldId(id + "4");
        fm.getItems().add(qty);
        fm.setModelType("BillFormModel");
        return fm;
    }

    /** Saves basedata and bill, so both have runtime types; returns the bill. */
    public static EntityMetadata saveBill(String p) {
        // The basedata is saved first, so the material field already points to a saved base entity
        // when the bill is saved.
        EntityMetadata em = bill(p, saveBasedata(p));
        save("BillFormModel", p + "E", p + "_bill", billForm(p), em);
        return em;
    }

    /**
     * Gives form and entity the same id and key, points the form at the entity, and saves both in
     * one MetadataWriter call.
     */
    private static void save(String modelType, String id, String number, FormMetadata fm, EntityMetadata em) {
        fm.setModelType(modelType);
        em.setModelType(modelType);
        fm.setId(id);
        fm.setKey(number);
        fm.setEntityId(id);
        em.setId(id);
        em.setKey(number);
        new MetadataWriter(modelType).save(fm, em);
    }

    /** The item maps of metadata, as the designer hands them over. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> items(AbstractMetadata meta) {
        // Serializes with the metadata's own model type and keeps only the "Items" list; the cast
        // is unchecked.
        return (List<Map<String, Object>>) new MetadataSerializer(meta.getModelType()).serializeToMap(meta).get("Items");
    }

    /** A form data model: header values, and entry rows as maps; properties come from the given type. */
    public static class Model implements IDataModel {
        /**
         * Header values live in a flat map; entry values live per row in rows.
         */
        public final Map<String, Object> values = new HashMap<>();
        public final List<Map<String, Object>> rows = new ArrayList<>();
        private final MainEntityType type;

        public Model(MainEntityType type) {
            this.type = type;
        }

        public MainEntityType getDataEntityType() {
            return type;
        }

        public IDataEntityProperty getProperty(String name) {
            // Needs a non-null type; tests that build the model with null must not reach this.
            return type.getProperties().get(name);
        }

        /**
         * Reads header values only; values written with a row index are not visible here.
         */
        public Object getValue(String name) {
            return values.get(name);
        }

        public void setValue(String name, Object value) {
            values.put(name, value);
        }

        /**
         * rowIndex must be an index already returned by createNewEntryRow, otherwise rows.get
         * throws IndexOutOfBoundsException.
         */
        public void setValue(String name, Object value, int rowIndex) {
            rows.get(rowIndex).put(name, value);
        }

        public int createNewEntryRow(String entryKey) {
            // Each row starts with key "entry" set to the entry key, so tests can tell which entry
            // a row belongs to; the copy into a HashMap makes the row writable.
            rows.add(new HashMap<>(Map.of("entry", entryKey)));
            return rows.size() - 1;
        }
    }

    /** A form view, its own page cache: controls, show parameter and model; records what it is asked to do. */
    public static class View implements IFormView, IPageCache {
        /**
         * Tests fill these maps directly; lookups of unknown keys return null.
         */
        public final Map<String, Control> controls = new HashMap<>();
        public final Map<String, IFormView> views = new HashMap<>();
        public final FormShowParameter showParameter = new FormShowParameter();
        /**
         * This one map backs both the normal and the big-object cache calls, so a value written
         * with put can be read with getBigObject.
         */
        public final Map<String, String> cache = new HashMap<>();
        public final List<FormShowParameter> shown = new ArrayList<>();
        public final List<String> tips = new ArrayList<>();
        public IDataModel model;
        public Object returned;
        public boolean closed;

        public Control getControl(String key) {
            return controls.get(key);
        }

        public IDataModel getModel() {
            return model;
        }

        public FormShowParameter getFormShowParameter() {
            return showParameter;
        }

        /**
         * Returns the view itself, so page cache writes land in cache.
         */
        public IPageCache getPageCache() {
            return this;
        }

        public String get(String key) {
            return cache.get(key);
        }

        public void put(String key, String value) {
            cache.put(key, value);
        }

        public String getBigObject(String key) {
            return cache.get(key);
        }

        public void putBigObject(String key, String value) {
            cache.put(key, value);
        }

        public IFormView getViewNoPlugin(String pageId) {
            return views.get(pageId);
        }

        /**
         * Records the parameter instead of opening a form; tests inspect shown.
         */
        public void showForm(FormShowParameter parameter) {
            shown.add(parameter);
        }

        public void showTipNotification(String message) {
            tips.add(message);
        }

        /**
         * Only the last value passed is kept.
         */
        public void returnDataToParent(Object data) {
            returned = data;
        }

        public void close() {
            closed = true;
        }
    }
}
