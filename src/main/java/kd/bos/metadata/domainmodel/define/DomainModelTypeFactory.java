/*
 * Loads the domain model definitions shipped as resources (domainmodel/<model id>.xml) with the
 * ORM types of DomainModelType.getDomainModelTypeEntityTypes, adds the categories and element
 * types of extension model files (DomainModelTypeFactoryExt services) and of the parent model
 * named by the file's ParentType element, and caches the result per model, property flag and
 * language.
 */
package kd.bos.metadata.domainmodel.define;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import org.dom4j.Element;

import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;
import kd.bos.metadata.domainmodel.Category;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;

/**
 * Resolves a domain model definition by id. The synchronized three-argument getDomainModelType
 * looks in a shared static cache and on a miss calls load. load reads the model's own resource
 * file, merges in the categories of matching extension files, strips element properties if asked,
 * and then merges in the parent model, which it fetches through the same cached lookup. merge only
 * adds categories and element types the model lacks. read turns one XML file into a
 * DomainModelType and keeps unmapped elements as custom data, which is where getParentId finds
 * ParentType.
 */
public class DomainModelTypeFactory {
	private static final String MODEL_PATH = "domainmodel/";
	private static final String PARENT_TYPE = "ParentType";
	/**
	 * A plain HashMap that is read and written only inside the synchronized getDomainModelType;
	 * entries are never evicted.
	 */
	private static final Map<String, DomainModelType> cache = new HashMap<>();

	public static DomainModelType getDomainModelType(String domainModelTypeId, boolean includeProperties) {
		// Uses the current thread's language as the locale part of the cache key.
		return getDomainModelType(domainModelTypeId, includeProperties, Lang.get().toString());
	}

	public static synchronized DomainModelType getDomainModelType(String domainModelTypeId, boolean includeProperties,
			String locale) {
		// A key such as "bill|true|zh_CN" means each id, property flag and locale is loaded and
		// cached separately.
		String key = domainModelTypeId + "|" + includeProperties + "|" + locale;
		DomainModelType type = cache.get(key);
		if (type == null) {
			// load runs while the class lock is held; its nested parent lookup re-enters this
			// method on the same thread.
			type = load(domainModelTypeId, includeProperties, locale);
			cache.put(key, type);
		}
		return type;
	}

	/**
	 * Ids of all models the given model inherits from, unordered; a new set on every call.
	 */
	public static Set<String> getParentDomainType(String domainModelTypeId) {
		Set<String> parents = new HashSet<>();
		String parent = getParentId(getDomainModelType(domainModelTypeId, false));
		// Example: A names B as parent, B names C, and C names none, which gives {B, C}. If the
		// chain comes back to an id already collected, add returns false and the walk stops.
		while (StringUtils.isNotBlank(parent) && parents.add(parent)) {
			parent = getParentId(getDomainModelType(parent, false));
		}
		return parents;
	}

	private static String getParentId(DomainModelType type) {
		// Set by read's custom-property hook from the file's ParentType element; null when the
		// file has none.
		Object parent = type.getCustomData().get(PARENT_TYPE);
		return parent == null ? null : parent.toString().trim();
	}

	private static DomainModelType load(String id, boolean includeProperties, String locale) {
		URL url = DomainModelTypeFactory.class.getClassLoader().getResource(MODEL_PATH + id + ".xml");
		if (url == null) {
			throw new IllegalArgumentException("domain model type not found: " + id);
		}
		DomainModelType type = read(url, locale);
		// Every extension file is read on each load, but only one whose model id equals this id is
		// merged. Extensions are merged before the parent, so their element types win over the
		// parent's.
		for (DomainModelTypeFactoryExt ext : ServiceLoader.load(DomainModelTypeFactoryExt.class)) {
			for (URL extUrl : ext.getExtendsModelFiles()) {
				DomainModelType extType = read(extUrl, locale);
				if (id.equals(extType.getId())) {
					merge(type, extType.getCategories());
				}
			}
		}
		// Properties are cleared after the extension merge and before the parent merge; the parent
		// was loaded with the same flag, so its element types already match.
		if (!includeProperties) {
			for (ElementType elementType : type.getElementTypes().values()) {
				elementType.getProperties().clear();
			}
		}
		String parentId = getParentId(type);
		if (StringUtils.isNotBlank(parentId)) {
			// The parent comes from the cache with its own ancestors already merged. Its
			// ElementType objects are added by reference, so they are shared with the cached
			// parent.
			merge(type, getDomainModelType(parentId, includeProperties, locale).getCategories());
		}
		return type;
	}

	/**
	 * Adds each category the type lacks, and to a category it has, each element type it lacks;
	 * what the type defines itself wins.
	 */
	private static void merge(DomainModelType type, List<Category> categories) {
		// Example: the own category "basic" has TextField and the parent's "basic" has TextField
		// and DateField; only DateField is added. A parent category "other" is copied as a new,
		// initially empty category, which then receives its element types.
		Map<String, Category> own = new HashMap<>();
		for (Category category : type.getCategories()) {
			own.put(category.getId(), category);
		}
		type.beginInit();
		for (Category category : categories) {
			Category target = own.get(category.getId());
			if (target == null) {
				target = new Category();
				target.setId(category.getId());
				target.setName(category.getName());
				target.setSeq(category.getSeq());
				target.setVisible(category.isVisible());
				target.setBaseType(category.getBaseType());
				type.getCategories().add(target);
			}
			for (ElementType el : category.getElementTypes()) {
				// The lookup spans the whole model, so an element type the model already has in
				// any category is skipped.
				if (type.getElementType(el.getId()) == null) {
					target.getElementTypes().add(el);
				}
			}
		}
		type.endInit();
	}

	private static DomainModelType read(URL url, String locale) {
		String xml;
		try (InputStream in = url.openStream()) {
			// Reads the whole file as UTF-8; an IOException becomes an IllegalStateException
			// naming the URL.
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read domain model file " + url, e);
		}
		ListDcxmlBinder binder = new ListDcxmlBinder(true, DomainModelType.getDomainModelTypeEntityTypes()) {
			@Override
			public void readCustomXmlProperty(Element element, Object entity) {
				// Stores each element passed to this hook on a DomainModelType as name to trimmed
				// text; ParentType reaches getParentId this way.
				if (entity instanceof DomainModelType) {
					((DomainModelType) entity).getCustomData().put(element.getName(), element.getTextTrim());
				}
			}
		};
		// The locale decides which language localized text is read for, which is why it is part of
		// the cache key.
		binder.setLCId(locale);
		return (DomainModelType) new DcxmlSerializer(binder).deserializeFromString(xml, null);
	}
}
