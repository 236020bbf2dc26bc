/*
 * Builds resource ids by prefixing a property id with "bundle.masterId." taken from a
 * ResBundleBuildContext and then replacing '=', '+' and '/' the same way as the metadata processor
 * does.
 */
package kd.bos.metadata.lang;

import kd.bos.dataentity.utils.StringUtils;

/**
 * Description: 元数据资源ID生成器
 */
public class MetaResIdGenner implements IResIdGenner {
    
    @Override
    public String genResId(ResBundleBuildContext context, String propId) {
        String resPrefix = getResPrefix(context);
        // The prefix already ends with a dot when a master id is set, so "form", "abc" and "Name"
        // give "form.abc.Name".
        return  (resPrefix + propId).replace("=", "_")
                .replace("+", "_1_").replace("/", "_2_");
    }
    
    private String getResPrefix(ResBundleBuildContext context) {
        // A null context or blank bundle name gives an empty prefix, so the id is just the
        // sanitized property id. A blank master id gives the bare bundle name with no separator.
        if(context == null || StringUtils.isBlank(context.getResBundleName())) {
            return "";
        }
        String resPrefix = "";
        String masterId = context.getMasterId();
        String resBundleName = context.getResBundleName();
        if (StringUtils.isBlank(resPrefix)) {
            if(StringUtils.isBlank(masterId)) {
                resPrefix = resBundleName;
            }else {
                resPrefix = resBundleName + "." + masterId + ".";
            }
        }
        return resPrefix;
    }
}
