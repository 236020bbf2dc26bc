/*
 * Holds the backend validation rules of a model as a list. find looks a rule up by id through a
 * map that is built from that list on first use. filter returns a new holder with only the enabled
 * rules that match a given app, entity and operation. The holder also records its creation time,
 * so callers can test a ten-minute age limit, and the languages already loaded into it.
 */
package kd.bos.metadata.entity.validation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;
import kd.sdk.annotation.SdkPublic;

/**
 * 后台校验规则
 *
 */
@SdkPublic
public class ValidationTypes {

    /**
     * 校验规则类型列表
     */
    private List<ValidationType> types = new ArrayList<>();

    /**
     * Id-to-rule map, built once by createDictionary and never rebuilt, so rules added or replaced
     * after the first find are not seen by find. When ids repeat, the later rule in the list wins.
     */
    private Map<String, ValidationType> dctTypes = null;

    private Date createTime = new Date();

    /**
     * Age limit in milliseconds: 1000*60*10 = 600000, ten minutes.
     */
    private static final long CACHE_OVERTIME =  1000*60*10;

    /**
     * Language codes, stored as Lang.toString(), that are already loaded into these rules;
     * setLoaded keeps each code only once.
     */
    private List<String> loadedLangs = new ArrayList<String>(3);


    @CollectionPropertyAttribute(collectionItemPropertyType = ValidationType.class)
    public List<ValidationType> getTypes() {
        return types;
    }

    public void setTypes(List<ValidationType> types) {
        this.types = types;
    }

    public ValidationType find(String typeId) {
        createDictionary();
        return dctTypes.get(typeId);
    }

    public boolean isCacheOverTime() {
        Date currTime = new Date();
        if (createTime == null) {
            createTime = new Date();
        }
        // The test is strictly greater: at exactly 600000 ms elapsed this is still false, at
        // 600001 it is true. A null createTime is first reset to now, so that call reports not
        // over time.
        return Long.compare(currTime.getTime() - createTime.getTime(), CACHE_OVERTIME) > 0;
    }

    /**
     * Synchronized so that concurrent first calls to find build the map only once; after that the
     * null check makes it a no-op.
     */
    private synchronized void createDictionary() {
        if (dctTypes == null) {
            dctTypes = new HashMap<>(16);
            for(ValidationType type:types) {
                dctTypes.put(type.getId(), type);
            }
        }
    }

    public boolean isLoaded(Lang lang) {
        if (lang == null) {
            // A null language counts as already loaded, so callers skip loading for it.
            return true;
        }
        return loadedLangs.contains(lang.toString());
    }

    public void setLoaded(Lang lang) {
        if (lang != null && !loadedLangs.contains(lang.toString())) {
            loadedLangs.add(lang.toString());
        }
    }

    /**
     * 筛选出当前生效的校验规则
     * @param appNumber 当前模型所属的应用
     * @param entityNumber 当前模型
     * @param opType 当前操作
     * @return 生效的校验规则
     */
    public ValidationTypes filter(String appNumber,
                                  String entityNumber,
                                  String opType) {
        // The result is a fresh holder that shares the same rule objects, with its own creation
        // time, no map yet and no loaded languages.
        ValidationTypes result = new ValidationTypes();
        for (ValidationType validationType : types) {
            if (canAppliy(validationType, appNumber, entityNumber, opType)) {
                result.getTypes().add(validationType);
            }
        }
        return result;
    }

    private static boolean canAppliy(ValidationType validationType,
                                     String appNumber,
                                     String entityNumber,
                                     String opType) {
        if (validationType.isDisabled()) {
            return false;
        }
        // A blank opType skips both lists. Example: blacklist "delete", whitelist "save,submit"
        // and opType "Audit" is not blacklisted, but it is absent from the whitelist, so the
        // result is false.
        if (StringUtils.isNotBlank(opType)) {
            if (StringUtils.isNotBlank(validationType.getOpBlackList())
                    && containsStr(validationType.getOpBlackList(), opType,",")) {
                return false;
            }
            if (StringUtils.isNotBlank(validationType.getOpWhiteList())
                    && !containsStr(validationType.getOpWhiteList(), opType,",")) {
                return false;
            }
        }

        // Range 0 applies everywhere. Ranges 1 and 2 need appNumber in the comma list of app
        // numbers, and range 3 needs a case-insensitive match of the entity number. A blank list
        // or entity number, or any other range value, falls through to true.
        if (validationType.getAppliedRange() == 0) {
            return true;
        }
        else if (validationType.getAppliedRange() == 1
                || validationType.getAppliedRange() == 2) {
            if (StringUtils.isNotBlank(validationType.getAppNumbers())) {
                if (StringUtils.isBlank(appNumber)) {
                    return false;
                }
                return containsStr(validationType.getAppNumbers(), appNumber,",");
            }
        }
        else if (validationType.getAppliedRange() == 3) {
            if (StringUtils.isNotBlank(validationType.getEntityNumber())) {
                return StringUtils.equalsIgnoreCase(validationType.getEntityNumber(), entityNumber);
            }
        }
        return true;
    }

    private static boolean containsStr(String source, String target, String separatorChars) {
        // Splits source on the separator characters and compares each part to target ignoring
        // case, so "Save" matches in "save,submit".
        String[] parts = StringUtils.split(source, separatorChars);
        for (String part : parts) {
            if (StringUtils.equalsIgnoreCase(target, part)) {
                return true;
            }
        }
        return false;
    }
}
