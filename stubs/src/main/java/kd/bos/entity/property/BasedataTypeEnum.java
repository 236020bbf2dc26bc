// Stand-in for the platform's reference kinds in entity trees: single or multiple base data.
package kd.bos.entity.property;

public enum BasedataTypeEnum {
	BaseData, MulBaseData
}
