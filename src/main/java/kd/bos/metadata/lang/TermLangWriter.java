/*
 * Applies supplied term translations to the localized strings of a metadata object and records,
 * per resource id, which language values were replaced. The constructor indexes the term data by
 * id, fillTermValue then edits the matching LocaleString values, and the two getters expose the
 * results. Those results stay empty until fillTermValue has run with data.
 */
package kd.bos.metadata.lang;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractMetadata;

/**
 * 术语词条操作类
 */
public class TermLangWriter {

	private TermItemBuilder builder;
	private AbstractMetadata meta;// 元数据对象
	private Map<String, Map<String, Object>> idTermValue = new HashMap<>();// 存放仅含术语的国际化词条

	/**
	 * Both maps are keyed by resource id: this one holds only the replaced language values, the
	 * next one holds the edited LocaleString itself.
	 */
	private Map<String, LocaleString> resIdRelationMap = new HashMap<>(10);// 存放术语关系图
	// resId:含术语词条关系
	private Map<String, LocaleString> withTermLocaleObjs = new HashMap<>(10);// 包含术语值的国际化对象key:resId

	/**
	 * 术语词条操作类
	 * 
	 * @param binder
	 *            符号化
	 * @param meta
	 *            元数据对象
	 * @param termItems
	 *            含术语词条数据
	 */
	public TermLangWriter(DcBinder binder, AbstractMetadata meta, List<Map<String, Map<String, Object>>> termItems) {

		this.builder = new TermItemBuilder(binder);// 国际化术语构建
		this.meta = meta;
		if (termItems != null && !termItems.isEmpty()) {
			for (Map<String, Map<String, Object>> item : termItems) {
				if (item.isEmpty()) {
					continue;
				}
				// Only the first entry of each map counts, and a later map with the same id
				// replaces an earlier one.
				Entry<String, Map<String, Object>> langItem = item.entrySet().iterator().next();
				idTermValue.put(langItem.getKey(), langItem.getValue());
			}
		}
	}

	public void fillTermValue(List<String> langs, boolean ignore) {
		if (idTermValue.isEmpty()) {
			return;
		}
		builder.builderResouces(this.meta);
		Map<String, ILocaleValue<?>> items = this.builder.getIdValueMaps();
		for (Entry<String, ILocaleValue<?>> it : items.entrySet()) {
			if (it.getValue() instanceof LocaleString) {
				LocaleString item = (LocaleString) it.getValue();
				Map<String, Object> langValue = idTermValue.get(it.getKey());
				LocaleString changed = new LocaleString();// 替换后的国际化对象
				if (langValue != null) {
					for (String lang : langs) {
						Object langVal = langValue.get(lang);
						// Absent or non-string values leave that language unchanged, e.g. {zh_CN:
						// 'X', en_US: 5} sets only zh_CN.
						if (langVal instanceof String) {
							item.setItem(lang, (String) langVal);
							changed.setItem(lang, (String) langVal);
						}
					}
					// 存放关系图
					String resId = item.getResourceId();
					if (StringUtils.isNotBlank(resId)) {
						LocaleString terms = resIdRelationMap.get(resId);
						// The first hit for a resource id stores its own changes object and later
						// hits merge into it, so a language written twice keeps the later value.
						if (terms == null) {
							resIdRelationMap.put(resId, changed);
						} else {
							terms.putAll(changed);
						}
						withTermLocaleObjs.put(resId, item);
					}
				}
			}
		}
	}

	public Map<String, LocaleString> getResTermValues() {
		return resIdRelationMap;
	}

	public Map<String, LocaleString> getWithTermLocaleObjs() {
		return withTermLocaleObjs;
	}
}
