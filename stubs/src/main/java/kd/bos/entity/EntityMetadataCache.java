// Stand-in for the platform's runtime entity cache: entity types by number, read from the Entity rows of T_META_ENTITY (written by the runtime rebuild) and kept in this process.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;

public final class EntityMetadataCache {
	private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
	private static final Map<String, MainEntityType> FILE_TYPES = new ConcurrentHashMap<>();
	private static final Map<String, String> APP_NUMBERS = new ConcurrentHashMap<>();

	private EntityMetadataCache() {
	}

	/** The runtime type of an entity; an entity without runtime metadata is an error. */
	public static MainEntityType getDataEntityType(String number) {
		MainEntityType dt = tryGetDataEntityType(number);
		if (dt == null) {
			throw new KDBizException(String.format("No runtime metadata for entity %s.", number));
		}
		return dt;
	}

	/** The runtime type of an entity, or null when it has none. */
	public static MainEntityType tryGetDataEntityType(String number) {
		if (number == null || number.trim().isEmpty()) {
			return null;
		}
		MainEntityType dt = TYPES.get(number);
		if (dt == null) {
			String data = DB.query(DBRoute.meta, "select fdata from t_meta_entity where fnumber = ? and ftype = ?",
					new Object[] { number, RuntimeMetaType.Entity.getValue() }, rs -> rs.next() ? rs.getString(1) : null);
			if (data == null) {
				return null;
			}
			dt = (MainEntityType) EntityItemTypes.fromJsonString(data);
			TYPES.put(number, dt);
		}
		return dt;
	}

	/** The entity's type reduced to its keys and the given properties. */
	public static MainEntityType getSubDataEntityType(String number, Collection<String> props) {
		return getDataEntityType(number).getSubEntityType(props == null ? new ArrayList<>(0) : props);
	}

	/** As getSubDataEntityType, null when the entity has no runtime metadata. */
	public static MainEntityType tryGetSubDataEntityType(String number, Collection<String> props) {
		MainEntityType dt = tryGetDataEntityType(number);
		return dt == null ? null : dt.getSubEntityType(props == null ? new ArrayList<>(0) : props);
	}

	/** A system entity type kept as a file (the XML form of EntityItemTypes), read once. */
	public static MainEntityType getDataEntityType(URL url) {
		return FILE_TYPES.computeIfAbsent(url.toString(), k -> read(url));
	}

	private static MainEntityType read(URL url) {
		try (InputStream in = url.openStream()) {
			return (MainEntityType) EntityItemTypes.fromXmlString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new KDBizException("Cannot read entity file " + url + ": " + e.getMessage());
		}
	}

	public static void removeDataEntityTypeLocalCache(String number) {
		if (number != null) {
			TYPES.remove(number);
		}
	}

	/** One process serves every app group here, so the group's copy is the only one. */
	public static void removeDataEntityTypeLocalCache(String appGroup, String number) {
		removeDataEntityTypeLocalCache(number);
	}

	public static String getBizAppNumber(String entityNumber) {
		return entityNumber == null ? null : APP_NUMBERS.get(entityNumber);
	}

	public static void putBizAppNumber(String entityNumber, String bizAppNumber) {
		APP_NUMBERS.put(entityNumber, bizAppNumber);
	}
}
