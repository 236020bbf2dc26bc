// Test data for the runtime-build tests: design elements made in code, and forms saved the way the designer saves them.
package kd.bos.metadata;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.*;
import kd.bos.metadata.entity.commonfield.*;
import kd.bos.metadata.form.*;

public final class BuildFixture {
    private BuildFixture() {
    }

    public static <T extends AbstractElement> T el(T it, String id, String key, String parentId) {
        it.setId(id);
        it.setKey(key);
        it.setName(new LocaleString(key));
        it.setParentId(parentId);
        return it;
    }

    /** Adds an entity item; a field gets the column "f" + key. */
    public static <T extends EntityItem<?>> T add(EntityMetadata m, T it, String id, String key, String parentId) {
        el(it, id, key, parentId);
        if (it instanceof Field) {
            ((Field<?>) it).setFieldName("f" + key);
        }
        m.getItems().add(it);
        return it;
    }

    public static EntityMetadata entity(String modelType) {
        EntityMetadata m = new EntityMetadata();
        m.setModelType(modelType);
        return m;
    }

    /** Gives the metadata its root's id and indexes the items added since. */
    public static EntityMetadata index(EntityMetadata m) {
        m.setId(m.getItems().get(0).getId());
        m.createIndex(true);
        return m;
    }

    /** A form whose root (id and key of the entity's root) holds the given controls. */
    public static FormMetadata form(EntityMetadata m, ControlAp<?>... aps) {
        FormMetadata f = new FormMetadata();
        f.getItems().add(el(new BillFormAp(), m.getItems().get(0).getId(), m.getItems().get(0).getKey(), null));
        f.getItems().addAll(java.util.List.of(aps));
        f.setModelType(m.getModelType());
        f.setEntityId(m.getItems().get(0).getId());
        f.setId(f.getEntityId());
        f.bindEntityMetadata(m);
        return f;
    }

    /** Saves form and entity through MetadataWriter (runtime rebuild and tables included). */
    public static Map<String, Object> save(EntityMetadata m, ControlAp<?>... aps) {
        MetadataHost.boot();
        index(m);
        return new MetadataWriter(m.getModelType()).save(form(m, aps), m);
    }

    /** Saves (once) a base data entity with number and name fields; returns its id. */
    public static String basedata(String id, String number) {
        MetadataHost.boot();
        if (MetadataDao.getEntityNumberById(id) == null) {
            EntityMetadata m = entity("BaseFormModel");
            BaseEntity be = add(m, new BaseEntity(), id, number, null);
            be.setTableName("tk_" + number);
            be.setNumberFieldId(add(m, new TextField(), id + "n", "number", id).getId());
            be.setNameFieldId(add(m, new MuliLangTextField(), id + "m", "name", id).getId());
            Map<String, Object> r = save(m);
            if (!Boolean.TRUE.equals(r.get("success"))) {
                throw new IllegalStateException(String.valueOf(r));
            }
        }
        return id;
    }

    public static Map<?, ?> json(String data) {
        return SerializationUtils.fromJsonString(data, Map.class);
    }

    /** Name of a runtime record type. */
    public static String type(int value) {
        return Arrays.stream(RuntimeMetaType.values()).filter(t -> t.getValue() == value).findFirst().orElseThrow().name();
    }
}
