/*
 * Extends the base conversion by also deserializing an optional "entitymeta" map into an
 * EntityMetadata and binding it to the form. The base convertTo creates the serializer, and this
 * class reuses it for the entity, so the super call must come first. When the form id equals its
 * entity id, the form is the entity's standard form. It then copies its identity, app, enabled
 * flag and name onto the entity, and sets the root entity's database route from its business app.
 */
package kd.bos.metadata.dao.converter;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class FormMetadataConverter extends MetadataConverter {

	@Override
	public AbstractMetadata convertTo(Map<String, Object> content) {
		// Must run first: it creates this.serializer for the form's model type, which the entity
		// deserialization below uses.
		AbstractMetadata metadata = super.convertTo(content);

		EntityMetadata entityMetadata = null;
		Map<String, Object> entityMeta = (Map) content.get("entitymeta");

		boolean islayout = true;

		if (entityMeta != null) {

			// Re-applies the inherit fix on the shared binder before the entity is deserialized.
			if (this.serializer.getBinder() instanceof DomainModelBinder) {
				((DomainModelBinder) this.serializer.getBinder()).setInheritFix(true);
			}
			// 反序列化entityMetadata
			entityMetadata = (EntityMetadata) this.serializer.deserializeFromMap(entityMeta, null);

			FormMetadata formMetadata = (FormMetadata) metadata;

			boolean enabled = true;
			// A missing "enabled" key means enabled; a present key must hold a Boolean or the cast
			// throws.
			if (content.containsKey("enabled")) {
				enabled = ((Boolean) content.get("enabled")).booleanValue();
			}
			formMetadata.setEnabled(enabled);

			// Equal ids, e.g. both "X1", mark the standard form, whose settings override the
			// entity's; a differing id marks a layout that leaves the entity as stored.
			islayout = !formMetadata.getId().equals(formMetadata.getEntityId());

			// 标准表单，将表单配置到实体
			if (!islayout) {
				entityMetadata.setBizappId(formMetadata.getBizappId());
				entityMetadata.setSubSysId(formMetadata.getSubSysId());
				entityMetadata.setModelType(formMetadata.getModelType());
				entityMetadata.setKey(formMetadata.getKey());
				// 需要同时设置实体主键和根实体主键
				entityMetadata.getRootEntity().setKey(formMetadata.getKey());
				entityMetadata.setInheritPath(formMetadata.getInheritPath());
				entityMetadata.setDevType(formMetadata.getDevType());
				entityMetadata.setMasterId(formMetadata.getMasterId());
				entityMetadata.setEnabled(enabled);

				// For a blank app id no route is looked up and the stored route stays as it is.
				if (StringUtils.isNotBlank(formMetadata.getBizappId())) {
					String dbRoute = getDbRouteKey(formMetadata.getBizappId());
					// 日志表单，只处理没有配置的实体，防止设计态运行态都修该了实体数据库表，导致错。
					// 业务表单，将表单的路由设置成实体的路由(实体的路由有可能是运行态录入的，当然管理员可以在设计态录入路由.)
					if ("LogBillFormModel".equals(formMetadata.getModelType())) {
						// Log-bill forms keep a route already on the entity and only fill an empty
						// one.
						if (StringUtils.isEmpty(entityMetadata.getRootEntity().getdbRoute())) {
							entityMetadata.getRootEntity().setdbRoute(dbRoute);
						}
					} else {
						// Other forms always take the app's route, which is "" when the app row
						// has no route or does not exist.
						entityMetadata.getRootEntity().setdbRoute(dbRoute);
					}
				}
				entityMetadata.setName(formMetadata.getName());
			}

			Map<String, Object> localeItems = (Map) content.get("localeItems");

			if (localeItems != null) {
				List<Map<String, Map<String, Object>>> entitylocaleItems = (List) localeItems.get("entity");
				if ((entitylocaleItems != null) && (!entitylocaleItems.isEmpty())) {
					// The request language is excluded because deserialization already filled it.
					restoreLang(entityMetadata, entitylocaleItems, getLang(content));
				}
			}

			// Binding comes last so the form gets the entity with its copied settings and restored
			// languages.
			formMetadata.bindEntityMetadata(entityMetadata);
		}
		return metadata;
	}

	/**
	 * Returns the app row's fdbroute, or "" when the id is blank or no row matches.
	 */
	private String getDbRouteKey(String bizAppId) {
		if (StringUtils.isBlank(bizAppId)) {
			return "";
		}
		// Cached in ThreadCache under "<appId>.DBRouteKey", so each app is queried at most once
		// per thread cache.
		return ThreadCache.get(bizAppId + ".DBRouteKey", () -> {
			String appTableName = "T_Meta_BizApp";

			String sql = String.format("select fdbroute from %s where fid = ?", new Object[] { appTableName });

			return DB.query(DBRoute.meta, sql, new Object[] { bizAppId }, new ResultSetHandler<String>() {
				@Override
				public String handle(ResultSet rs) throws Exception {
					String dbRoute = "";

					if (rs.next()) {
						dbRoute = rs.getString(1);
					}
					return dbRoute;
				}
			});
		});
	}
}
