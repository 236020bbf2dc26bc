// Stand-in for the platform's host start: boot() sets up what the module expects from its host; main saves a form and its entity from XML files and prints the runtime metadata rebuilt from them.
package kd.bos.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public final class MetadataHost {
    public static final String ACCOUNT_ID = "100001";
    private static volatile boolean installed;

    private MetadataHost() {
    }

    /**
     * Gives the current thread a request context (account, tenant, user 1, zh_CN) unless it has one, and
     * once per process installs the runtime type of the flow service's reference entity.
     */
    public static void boot() {
        if (RequestContext.get() == null) {
            RequestContext ctx = RequestContext.create();
            ctx.setAccountId(ACCOUNT_ID);
            ctx.setTenantId("host");
            ctx.setTenantCode("host");
            ctx.setUserId("1");
            ctx.setLang(Lang.zh_CN);
        }
        if (!installed) {
            synchronized (MetadataHost.class) {
                if (!installed) {
                    // This host has no table-structure notifier for the entity rebuild to call.
                    System.setProperty("entitytable.sync.enable", System.getProperty("entitytable.sync.enable", "false"));
                    // Nor does it register a wide-table provider extension: the module's built-in one serves.
                    System.setProperty("bos.widetable.config.type", System.getProperty("bos.widetable.config.type", "default"));
                    installFlowReferenceType();
                    // The script entity is deleted and replaced by number too (ide_pluginscript).
                    install(EntityMetadataCache.getDataEntityType(MetadataHost.class.getResource("/SystemEntity/ScriptEntity.xml")));
                    installed = true;
                }
            }
        }
    }

    // kf_reference (table T_KF_REFERENCE, written by the flow service) is queried by number, so its
    // runtime type sits in T_META_ENTITY like that of any deployed entity.
    private static void installFlowReferenceType() {
        MainEntityType type = new MainEntityType();
        type.setName("kf_reference");
        type.setAlias("T_KF_REFERENCE");
        prop(type, new LongProp(), "id", "FID").setPrimaryKey(true);
        prop(type, new VarcharProp(), "appid", "FAPPID");
        prop(type, new VarcharProp(), "resourceid", "FRESOURCEID");
        install(type);
    }

    private static void install(MainEntityType type) {
        String number = type.getName();
        int entity = RuntimeMetaType.Entity.getValue();
        DB.execute(DBRoute.meta, "delete from t_meta_entity where fnumber = ? and ftype = ?", new Object[] {number, entity});
        DB.execute(DBRoute.meta, "insert into t_meta_entity (fid, fnumber, fkey, ftype, fdata) values (?, ?, ?, ?, ?)",
                new Object[] {number, number, number, entity, EntityItemTypes.toJsonString(type)});
    }

    private static DynamicSimpleProperty prop(MainEntityType type, DynamicSimpleProperty p, String name, String alias) {
        p.setName(name);
        p.setAlias(alias);
        return type.registerSimpleProperty(p);
    }

    /** Args: the form XML file and its entity XML file (as MetadataSerializer writes them). */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: MetadataHost <form.xml> <entity.xml>");
            System.exit(2);
        }
        boot();
        FormMetadata form = (FormMetadata) read(args[0], null);
        EntityMetadata entity = (EntityMetadata) read(args[1], form.getModelType());
        form.bindEntityMetadata(entity);
        Map<String, Object> result = new MetadataWriter(form.getModelType()).save(form, entity);
        System.out.println("save: " + result);
        if (!Boolean.TRUE.equals(result.get("success"))) {
            System.exit(1);
        }
        String id = form.getId();
        EntityMetadata runtime = (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
        MainEntityType type = EntityMetadataCache.getDataEntityType(MetadataDao.getEntityNumberById(id));
        System.out.println("runtime entity " + runtime.getKey() + " (" + type.getClass().getSimpleName() + ", table "
                + type.getAlias() + ", version " + type.getVersion() + "):");
        printProperties(type, "  ");
        for (String table : new String[] {"t_meta_form", "t_meta_entity"}) {
            for (String row : records(table, id)) {
                System.out.println(table + " " + row);
            }
        }
    }

    private static Object read(String file, String modelType) throws Exception {
        String xml = Files.readString(Path.of(file), StandardCharsets.UTF_8);
        if (modelType == null) {
            modelType = org.dom4j.DocumentHelper.parseText(xml).getRootElement().elementText("ModelType");
        }
        return new MetadataSerializer(modelType).deserializeFromXml(xml, null);
    }

    private static void printProperties(IDataEntityType type, String indent) {
        for (IDataEntityProperty p : type.getProperties()) {
            boolean entry = p instanceof ICollectionProperty;
            String alias = entry ? "table=" + ((ICollectionProperty) p).getItemType().getAlias() : "alias=" + p.getAlias();
            System.out.println(indent + p.getName() + "  " + alias + "  " + p.getClass().getSimpleName());
            if (entry) {
                printProperties(((ICollectionProperty) p).getItemType(), indent + "  ");
            }
        }
    }

    private static List<String> records(String table, String id) {
        return DB.query(DBRoute.meta, "select ftype, fkey, fdata from " + table + " where fid = ? order by ftype", new Object[] {id}, rs -> {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                String data = String.valueOf(rs.getString(3));
                rows.add(type(rs.getInt(1)) + " key=" + rs.getString(2)
                        + " " + (data.length() > 70 ? data.substring(0, 70) + "..." : data));
            }
            return rows;
        });
    }

    private static String type(int value) {
        for (RuntimeMetaType t : RuntimeMetaType.values()) {
            if (t.getValue() == value) {
                return t.name();
            }
        }
        return String.valueOf(value);
    }
}
