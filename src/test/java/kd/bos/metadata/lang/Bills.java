// Test data for the language, extension, layout and bill type jobs: bills built in code from a field list and saved
// through MetadataWriter, extensions of them, and the platform entities bos_billtype / bos_newpageconfig.
package kd.bos.metadata.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.MetadataHost;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.InteService;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.service.ServiceFactory;

public final class Bills {
    /**
     * Nine placeholders, in order: entry id, header id, seq, field key, must input, default value,
     * view, enabled and edit-enabled; the other visibility flags are fixed at '1' and submit/audit
     * enabled at '0'.
     */
    static final String SCHEME_ROW = "insert into T_BAS_NEWPAGECONFIGENTRY (FEntryId, FId, FSeq, FFIELDKEY, FMUSTINPUT,"
            + " FDEFAULTVALUE, FVINIT, FVNEW, FVEDIT, FVVIEW, FVSUBMIT, FVAUDIT, FENABLED, FEDITENABLED, FSUBMITENABLED,"
            + " FAUDITENABLED) values (?, ?, ?, ?, ?, ?, '1', '1', '1', ?, '1', '1', ?, ?, '0', '0')";

    /**
     * Holds only static helpers, so no instance is made.
     */
    private Bills() {
    }

    /**
     * The name is set from the key, so every element's displayed name equals its key.
     */
    static <T extends AbstractElement> T el(T e, String id, String key, String parentId) {
        e.setId(id);
        e.setKey(key);
        e.setName(new LocaleString(key));
        e.setParentId(parentId);
        return e;
    }

    /** Fields "key:FieldClass:COLUMN" get ids id+"f"+n (controls id+"a"+n); "entry:key:TABLE" opens an entry. */
    public static FormMetadata bill(String id, String number, String table, String... fields) {
        // Boots the host before any metadata class is used; repeated calls happen across tests.
        MetadataHost.boot();
        FormMetadata form = new FormMetadata();
        EntityMetadata entity = new EntityMetadata();
        form.getItems().add(el(new BillFormAp(), id, number, null));
        // Root form control and root entity share the given id, which later also becomes the form
        // and entity id.
        BillEntity root = el(new BillEntity(), id, number, null);
        root.setTableName(table);
        entity.getItems().add(root);
        // parent and parentAp track the current container; after an "entry" spec, all later fields
        // go into that entry and its grid.
        String parent = id;
        String parentAp = id;
        // n counts every spec, entries included: for "fa", "entry:ent:T", "fe" the ids are f1, e2
        // (grid ea2) and f3, which is why a test expects "xc22f3".
        for (int n = 1; n <= fields.length; n++) {
            String[] p = fields[n - 1].split(":");
            if ("entry".equals(p[0])) {
                EntryEntity e = el(new EntryEntity(), id + "e" + n, p[1], id);
                e.setTableName(p[2]);
                entity.getItems().add(e);
                form.getItems().add(el(new EntryAp(), id + "ea" + n, p[1], id));
                parent = e.getId();
                parentAp = id + "ea" + n;
                continue;
            }
            try {
                // The field class is looked up by simple name in the commonfield package and made
                // through its no-arg constructor.
                Field<?> f = el((Field<?>) Class.forName("kd.bos.metadata.entity.commonfield." + p[1])
                        .getDeclaredConstructor().newInstance(), id + "f" + n, p[0], parent);
                f.setFieldName(p[2]);
                entity.getItems().add(f);
                FieldAp ap = el(new FieldAp(), id + "a" + n, p[0], parentAp);
                ap.setFieldId(f.getId());
                form.getItems().add(ap);
            } catch (ReflectiveOperationException e) {
                // A class name that fails to resolve or construct is reported with the whole spec
                // string.
                throw new IllegalArgumentException(fields[n - 1], e);
            }
        }
        form.setId(id);
        form.setEntityId(id);
        form.setModelType("BillFormModel");
        entity.setId(id);
        entity.setModelType("BillFormModel");
        // Ties the entity to the form so that save and getEntityMetadata see the same pair.
        form.bindEntityMetadata(entity);
        return form;
    }

    public static FormMetadata save(FormMetadata form) {
        // Saving must report success true in its result map, or the test fails here.
        assertEquals(true, new MetadataWriter(form.getModelType()).save(form, form.getEntityMetadata()).get("success"));
        return form;
    }

    /** An extension (dev type 2) of the saved bill baseId under extId, made from the stored base. */
    public static FormMetadata extension(String baseId, String extId, String isv) {
        // The base must already be saved, since both parts are read back from storage.
        FormMetadata form = (FormMetadata) MetadataDao.readMeta(baseId, MetaCategory.Form);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta(baseId, MetaCategory.Entity);
        form.setId(extId);
        form.setEntityId(extId);
        entity.setId(extId);
        // Form and entity both point parent, master and inherit path at the base and carry dev
        // type "2" and the given isv.
        for (AbstractMetadata m : new AbstractMetadata[] {form, entity}) {
            m.setParentId(baseId);
            m.setMasterId(baseId);
            m.setInheritPath(baseId);
            m.setDevType("2");
            m.setIsv(isv);
        }
        form.bindEntityMetadata(entity);
        return form;
    }

    /** Bill types and layout schemes (saved once; their tables come with them). */
    public static synchronized void billTypeEntities() {
        // Once bos_newpageconfig is known to the cache both entities exist, so they are saved only
        // once; synchronized keeps two callers from both passing this check.
        if (EntityMetadataCache.tryGetDataEntityType("bos_newpageconfig") != null) {
            return;
        }
        save(bill("BOSBT01", "bos_billtype", "T_BAS_BILLTYPE", "number:TextField:FNUMBER", "name:MuliLangTextField:FNAME",
                "billformid:TextField:FBILLFORMID", "enable:TextField:FENABLE", "status:TextField:FSTATUS",
                "modifytime:DateTimeField:FMODIFYTIME", "layoutsolution:BigIntField:FLAYOUTSOLUTION",
                "moblayoutsolution:BigIntField:FMOBLAYOUTSOLUTION"));
        // Specs are joined with spaces here and split apart again when building; the entry spec
        // moves the flag fields below into the entry table.
        String f = "billformid:TextField:FBILLFORMID layoutnumber:TextField:FLAYOUTNUMBER modifytime:DateTimeField:FMODIFYTIME"
                + " entry:fieldcontrolentry:T_BAS_NEWPAGECONFIGENTRY fieldkey:TextField:FFIELDKEY defaultvalue:TextField:FDEFAULTVALUE";
        // Each flag becomes a check box column, e.g. "mustinput" gives
        // "mustinput:CheckBoxField:FMUSTINPUT".
        for (String flag : "mustinput vinit vnew vedit vview vsubmit vaudit enabled editenabled submitenabled auditenabled".split(" ")) {
            f += " " + flag + ":CheckBoxField:F" + flag.toUpperCase();
        }
        save(bill("BOSNPC01", "bos_newpageconfig", "T_BAS_NEWPAGECONFIG", f.split(" ")));
    }

    /** Bill kdt_p: fa, fb (locked in new and edit), entry ent with fe; layout scheme with rows for fa, fb, zz. */
    public static void billAndScheme(String p, long scheme) {
        // The bill type and scheme tables must exist before the rows below are inserted.
        billTypeEntities();
        FormMetadata form = bill(p, "kdt_" + p, "tk_" + p, "fa:TextField:FA", "fb:TextField:FB", "entry:ent:tk_" + p + "e",
                "fe:TextField:FE");
        ((FieldAp) form.getItemByKey("fb")).setLock("new,edit");
        save(form);
        // The scheme header row takes the id scheme itself and an empty layout number.
        sql("insert into T_BAS_NEWPAGECONFIG (FId, FBILLFORMID, FLAYOUTNUMBER, FMODIFYTIME) values (?, ?, '', {ts '2024-01-01 00:00:00'})",
                scheme, "kdt_" + p);
        // Row ids follow the header id (scheme+1 to +3); fa is must-input with default "dv",
        // hidden in view and not edit-enabled, while zz names a key the bill does not have.
        sql(SCHEME_ROW, scheme + 1, scheme, 1, "fa", "1", "dv", "0", "1", "0");
        sql(SCHEME_ROW, scheme + 2, scheme, 2, "fb", "0", "", "1", "0", "1");
        sql(SCHEME_ROW, scheme + 3, scheme, 3, "zz", "1", "", "1", "0", "0");
    }

    public static void sql(String sql, Object... params) {
        DB.execute(DBRoute.meta, sql, params);
    }

    public static String one(String sql) {
        // Returns the first column of the first row, or null when the query yields no rows.
        return DB.query(DBRoute.meta, sql, rs -> rs.next() ? rs.getString(1) : null);
    }

    /**
     * Enabled languages are set on the service implementation, so the service must be InteService;
     * tests reset them afterwards.
     */
    public static void languages(String... langs) {
        MetadataHost.boot();
        ((InteService) ServiceFactory.getService(IInteService.class)).setEnabledLangs(langs);
    }
}
