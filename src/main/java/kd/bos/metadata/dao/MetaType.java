/*
 * Enumerates the kinds of metadata with short codes and converts codes back with the same
 * scan-and-throw lookup as MetaLogType.
 */
package kd.bos.metadata.dao;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 元数据种类的枚举
 */
@ScriptDeprecated
@SdkPublic
public enum MetaType{
	Form(1),// 表单
	App(2),// 应用
	Muilti(3),// 聚合表单
	DataModel(4);// 数据模型

	private short nCode;    
    
    private MetaType(int _nCode) {    
        this.nCode = (short)_nCode;    
    }    
    
    public short getValue() {    
        return this.nCode;    
    }

	/**
	 * Unknown codes, including 0, throw KDException.
	 */
	public static MetaType valueOf(short value){
		for(MetaType item:MetaType.values()){
			if(item.getValue()==value){
				return item;
			}
		}
		throw new KDException(String.format(ResManager.loadKDString("无法把数值%d转换为MetaType枚举类型", "MetaType_0", "bos-metadata", new Object[0]),value));
	}

	/**
	 * A narrowing cast, so 65540 wraps to 4 and returns DataModel.
	 */
	public static MetaType valueOf(int value){
		return valueOf((short)value);
	}
    
}
