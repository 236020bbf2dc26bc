// Stand-in for the platform's metadata resource provider: answers a text by bundle (app number), resource id ("<formId>.<path>") and locale from the form's stored "<lang>_J" JSON rows (key "<bundle>.<resId>"), cached per form and locale; clearing a form's cache drops them.
package kd.bos.entity.meta.resource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class MetadataResourceFactory {
	private static final String SQL = "select FDATA from T_META_FORMDESIGN_L where FID = ? and FLOCALEID = ?"
			+ " union all select FDATA from T_META_ENTITYDESIGN_L where FID = ? and FLOCALEID = ?";
	/** "<formId>|<locale>" -> the texts of that form's JSON rows for the locale. */
	private static final Map<String, Map<String, String>> TEXTS = new ConcurrentHashMap<>();

	private static final IMetadataResourceProvider PROVIDER = new IMetadataResourceProvider() {
		@Override
		public String getString(String resName, String resId, Locale locale) {
			String formId = resId.split("\\.", 2)[0];
			return TEXTS.computeIfAbsent(formId + "|" + locale, k -> load(formId, locale + "_J")).get(resName + "." + resId);
		}

		@Override
		public void clearFormCache(String appNumber, String formId) {
			TEXTS.keySet().removeIf(k -> k.startsWith(formId + "|"));
		}
	};

	private MetadataResourceFactory() {
	}

	public static IMetadataResourceProvider getResourceProvider() {
		return PROVIDER;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> load(String formId, String localeId) {
		return DB.query(DBRoute.meta, SQL, new Object[] {formId, localeId, formId, localeId}, rs -> {
			Map<String, String> texts = new HashMap<>();
			while (rs.next()) {
				texts.putAll(SerializationUtils.fromJsonString(rs.getString(1), Map.class));
			}
			return texts;
		});
	}
}
