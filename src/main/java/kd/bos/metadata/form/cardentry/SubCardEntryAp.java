/*
 * Extends the card entry map with pEntryId, the parent entry id, when the bound entry is a
 * SubEntryEntity; otherwise its map matches the one CardEntryAp builds.
 */
package kd.bos.metadata.form.cardentry;

import java.util.Map;

import kd.bos.metadata.entity.SubEntryEntity;
import kd.sdk.annotation.SdkPublic;

/**
 * 
 * 子分录卡片组件定义，继承自卡片组件
 *
 */
@SdkPublic
public class SubCardEntryAp extends CardEntryAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		if (this.getEntry() instanceof SubEntryEntity) {
			ctl.put("pEntryId", ((SubEntryEntity) this.getEntry()).getParentEntryId());
		}
		return ctl;
	}

}
