/*
 * Lets a type declare itself localizable and supply a resource id generator; by default it is not
 * localizable and supplies none.
 */
package kd.bos.metadata.lang;

/**
 * 是否可本地化资源
 * 
 */
public  interface ResBundleLocalizable {

    /**
     * 是否可本地化
     * 
     * @return true:可本地化, false:不可本地化
     */
    default boolean isLocalizable() {
        return false;
    }

    /**
     * 资源ID生成器
     * 
     * @return 资源ID生成器
     */
    default IResIdGenner getResIdGenner() {
        return null;
    }

}
