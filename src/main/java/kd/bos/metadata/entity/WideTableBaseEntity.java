/*
 * Base data root of a wide-table model: its entities and fields are mapped onto shared wide tables
 * (IWideTableMainEntity) when the model is saved.
 */
package kd.bos.metadata.entity;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class WideTableBaseEntity extends BaseEntity implements IWideTableMainEntity {
}
