/*
 * Applies translated texts to the locale-valued properties of a metadata object. The constructor
 * collects the object's LocaleItems with a LangItemBuilder and indexes the supplied translations
 * by resource ID; setLocaleValue then copies selected languages into the matching properties.
 * restoreDiffValue and setNullLoaceValue work on the same collected items, pruning languages that
 * repeat a base language or filling blank ones from a source language.
 */
package kd.bos.metadata.lang;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.meta.resource.MetadataResourceFactory;
import kd.bos.lang.STConverter;
import kd.bos.metadata.AbstractMetadata;

public class LangWriter {
	private List<LocaleItem> localeItems;
	private Map<String, Map<String,Object>> langMaps;
	
	public LangWriter(DcBinder binder,Object entity,List<Map<String,Map<String,Object>>> langItems) {

		// Bundle name and master ID are set before the walk, so a resource ID generator sees them
		// in its build context.
		LangItemBuilder builder = createLangItemBuilder(binder, entity);
		if(entity instanceof AbstractMetadata){
			AbstractMetadata metadata = (AbstractMetadata) entity;
			builder.setResBundleName(metadata.getResBundleName());
			builder.setMasterId(metadata.getId());
		}
		builder.builderResouces(entity,null);
		localeItems=builder.getLocaleItems();
		
		langMaps=new HashMap<String, Map<String,Object>>(langItems.size());
		
		// Each list entry is expected to hold one resource ID mapped to its locale map; only its
		// first entry is used, empty maps are skipped, and a repeated ID keeps the last map.
		for(Map<String, Map<String,Object>> item:langItems) {
			if(item.size()<=0) {
				continue;
			}
			Map.Entry<String, Map<String,Object>> langItem = item.entrySet().iterator().next();
			langMaps.put(langItem.getKey(),langItem.getValue());
		}

	}
	
	protected LangItemBuilder createLangItemBuilder(DcBinder binder,Object entity) {
		return new LangItemBuilder(binder);
	}
	
	public void setLoaceValue(final List<String> langs) {
		setLocaleValue(langs, false);
	}

	public void setLocaleValue(final List<String> langs, boolean ignoreNull) {
		IMetadataResourceProvider resourceProvider = MetadataResourceFactory.getResourceProvider();
		for(LocaleItem item:localeItems) {
			Map<String,Object> langValue=langMaps.get(item.getId());
			if(langValue!=null) {
				// A missing value is created and stored on the property first, so translations can
				// be added to properties that had none.
				LocaleString value = (LocaleString)item.getProperty().getValue(item.getDataEntity());
				if (value == null) {
					value = new LocaleString();
					item.getProperty().setValue(item.getDataEntity(), value);
				}
				value.setResourceProvider(resourceProvider);
				String resName = null;
				String resId = null;
				if (langValue instanceof LocaleValue) {
					value.setResName(((LocaleValue) langValue).getResName());
					value.setResourceId(((LocaleValue) langValue).getResourceId());
				}
				else if (StringUtils.isNotBlank(langValue.get("resId"))) {
					String[] resSegments = ((String) langValue.get("resId")).split("\\.", 2);
					if (resSegments.length == 2) {
						resName = resSegments[0];
						resId = resSegments[1];

						value.setResName(resName);
						value.setResourceId(resId);
					}
				}
				LocaleString changed = new LocaleString();
				for(String lang:langs) {
					Object langVal;
					if (langValue instanceof LocaleValue) {
						langVal = ((LocaleValue) langValue).getRawValue(lang);
					} else {
						langVal = langValue.get(lang);
					}
					// With ignoreNull, languages absent from the translation keep their current
					// text; otherwise null is passed to setItem for them.
					if (langVal == null && ignoreNull) {
						continue;
					}
					value.setItem(lang, (String) langVal);
					// changed records only the languages written in this call, for
					// afterFillLocaleRes.
					changed.setItem(lang, (String) langVal);
				}

				afterFillLocaleRes(item, value, changed);
			}
		}
	}

	protected void afterFillLocaleRes(LocaleItem item, LocaleString current, LocaleString changedItems) {
		// just for override
	}

	public void setNullLoaceValue(final String tlang,final String slang) {
		setNullLoaceValue(tlang, slang, true);
	}
	
	public void restoreDiffValue(final String baseLcid, final Set<String> targetLcids) {
		if (targetLcids == null || targetLcids.isEmpty()) {
			return;
		}
		// Works on a copy so the caller's set is untouched; the base language itself is never
		// removed.
		Set<String> copy = new HashSet<>(targetLcids);
		copy.remove(baseLcid);
		if (copy.isEmpty()) {
			return;
		}

		// Height, Width and LabelWidth items are never pruned.
		for (LocaleItem item : localeItems) {
			if ("Height".equalsIgnoreCase(item.getProperty().getName())
					|| "Width".equalsIgnoreCase(item.getProperty().getName())
					|| "LabelWidth".equalsIgnoreCase(item.getProperty().getName()) ) {
				continue;
			}
			ILocaleValue<String> value = (ILocaleValue<String>)item.getProperty().getValue(item.getDataEntity());
			if(value!=null) {
				for (String slang : copy) {
					// A target language holding the same text as the base, e.g. en_US equal to
					// zh_CN, is removed from the value.
					String localeV = value.getRawValue(baseLcid);
					String slangV = value.getRawValue(slang);
					// 值相等就移除该语言项
					if (StringUtils.equals(localeV, slangV)) {
						value.remove(slang);
					}
				}
			}
		}
	}

	public void setNullLoaceValue(final String tlang, final String slang, boolean ignoreHeightAndWidth) {
		for(LocaleItem item:localeItems) {
			// By operator precedence LabelWidth is always skipped, Height and Width only when
			// ignoreHeightAndWidth is true.
			if (ignoreHeightAndWidth && ("Height".equalsIgnoreCase(item.getProperty().getName())
					|| "Width".equalsIgnoreCase(item.getProperty().getName()))||
					"LabelWidth".equalsIgnoreCase(item.getProperty().getName()) ) {
				continue;
			}
			ILocaleValue<String> value = (ILocaleValue<String>)item.getProperty().getValue(item.getDataEntity());
			if(value!=null) {
				String localeV = value.getRawValue(tlang);
				// Only blank target texts are filled, and only when the source has a value; zh_CN
				// copied into zh_TW is passed through STConverter.sc2tc first.
				if (StringUtils.isBlank(localeV)) {
					localeV = value.getRawValue(slang);
					if (localeV != null) {
						if ("zh_TW".equals(tlang) && "zh_CN".equals(slang)) {
							value.setItem(tlang, STConverter.sc2tc(localeV));
						} else {
							value.setItem(tlang, localeV);
						}
					}
				}
			}
		}
	}
}
