/*
 * Supplies the sample bill to the tests under any id and key. xml loads one part of the sample
 * from the classpath and renames it. form parses both parts and binds them, and save writes them
 * through MetadataWriter with the bill form model. count runs a count query on the meta route, so
 * tests pass a table name followed by its where clause.
 */
package kd.bos.metadata.dao;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/** The sample bill of src/test/resources/sample under another id and key, for tests. */
public final class SampleBill {
    public static final String MODEL = "BillFormModel";

    private SampleBill() {
    }

    public static String xml(String part, String id, String key) {
        // demobill0001 and then demo_bill are replaced everywhere, so derived names follow the
        // key: key wrt_bill turns tk_demo_bill into tk_wrt_bill. Ids like demofield002 stay as
        // they are.
        try (InputStream in = SampleBill.class.getResourceAsStream("/sample/demo_bill_" + part + ".xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("demobill0001", id).replace("demo_bill", key);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FormMetadata form(String id, String key) {
        MetadataHost.boot();
        // Each part gets its own serializer instance.
        FormMetadata form = (FormMetadata) new MetadataSerializer(MODEL).deserializeFromXml(xml("form", id, key), null);
        EntityMetadata entity = (EntityMetadata) new MetadataSerializer(MODEL).deserializeFromXml(xml("entity", id, key), null);
        form.bindEntityMetadata(entity);
        return form;
    }

    public static Map<String, Object> save(FormMetadata form) {
        // Form and bound entity are written together, and the result map carries success and, on
        // failure, errors.
        return new MetadataWriter(MODEL).save(form, form.getEntityMetadata());
    }

    public static Map<String, Object> save(String id, String key) {
        return save(form(id, key));
    }

    public static int count(String sql, Object... params) {
        // sql is appended after "select count(1) from", so it must start with the table name.
        // params fill its ? marks, and 0 is returned when no row comes back.
        return DB.query(DBRoute.meta, "select count(1) from " + sql, params, rs -> rs.next() ? rs.getInt(1) : 0);
    }
}
