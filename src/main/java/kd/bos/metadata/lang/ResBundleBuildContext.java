/*
 * Mutable holder for the resource bundle name and master id that MetaResIdGenner reads to build
 * its prefix. Both start as null, which that generator treats as blank: a null bundle name yields
 * an empty prefix, and a null master id yields the bare bundle name.
 */
package kd.bos.metadata.lang;

/**
 * 资源包构建上下文
 * 
 */
public class ResBundleBuildContext {

    private String resBundleName;
    private String masterId;

    /**
     * 获取资源包名称
     * 
     * @return 资源包名称。
     */
    public String getResBundleName() {
        return resBundleName;
    }

    /**
     * 设置资源包名称
     * 
     * @param resBundleName
     *            资源包名称
     */
    public void setResBundleName(String resBundleName) {
        this.resBundleName = resBundleName;
    }

    /**
     * 获取多语的模型id
     * 
     * @return 多语的模型id
     */
    public String getMasterId() {
        return masterId;
    }

    /**
     * 设置多语的模型id
     * 
     * @param masterId
     *            多语的模型id
     */
    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

}
