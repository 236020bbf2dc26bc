// Stand-in for the platform's single-organisation mode helper: this host runs without single-organisation mode, so no field is hidden for it.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class SingleOrgContextHelper {
	private SingleOrgContextHelper() {
	}

	public static boolean isFieldNeedHide(IDataEntityProperty property) {
		return false;
	}
}
