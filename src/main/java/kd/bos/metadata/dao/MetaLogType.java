/*
 * Enumerates the kinds of metadata operations recorded in the operation log, each with a numeric
 * code, and maps codes back to constants.
 */
package kd.bos.metadata.dao;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 元数据的记录操作日志的枚举
 */
@ScriptDeprecated
@SdkPublic
public enum MetaLogType{
	FormDesign(1),// 表单设计器保存操作
	AppImport(2),// 应用导入操作
	PageImport(3),// 页面导入操作
	Deploy(4),// 部署操作
	PageDelete(5),// 页面删除操作
	AppDelete(6),// 应用删除操作
	PageEnable(7),// 是否启用页面操作
	BotpSave(8),// 单据转换插件保存操作
	BotpDelete(9),// 单据转换插件删除操作
	BotpImport(10),// 单据转换插件导入操作
	BotpInit(11),//初始化单据转换扩展
	AppSave(12),//新增应用或者修改应用
	AppMenuSave(13),//导航设计保存
	AppFunctionSave(14),//功能设置保存
	AppEnable(15),//应用生效运行
	AppMenuDelete(16),//删除菜单
	BizObjExtSave(17),//扩展对象保存设计
	BizObjExtDeploy(18),//扩展对象保存发布
	BizObjExtUnPublish(19),//扩展对象取消发布
	DataModel(20);//模型保存
	
	/**
	 * The constructor narrows the int code to short; every code listed fits.
	 */
	private short nCode;    
    
    private MetaLogType(int _nCode) {    
        this.nCode = (short)_nCode;    
    }    
    
    public short getValue() {    
        return this.nCode;    
    }

	/**
	 * A linear scan over values(); an unmatched code throws KDException with a localized message
	 * that includes the value.
	 */
	public static MetaLogType valueOf(short value){
		for(MetaLogType item:MetaLogType.values()){
			if(item.getValue()==value){
				return item;
			}
		}
		throw new KDException(String.format(ResManager.loadKDString("无法把数值%d转换为MetaLogType枚举类型", "MetaLogType_0", "bos-metadata", new Object[0]),value));
	}

	/**
	 * The cast wraps out-of-range ints: 65537 becomes 1 and returns FormDesign.
	 */
	public static MetaLogType valueOf(int value){
		return valueOf((short)value);
	}
    
}
