/*
 * Deployment package of cards (".card" files): a version string and the card rows as
 * dynamic objects of the system card entity (CardEntity.xml), with their language rows.
 * toDeployFile writes it as indented XML.
 */
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.DcBinder;

public class DeployCard {
	private static final DeployCardBinder BINDER = new DeployCardBinder();
	private String BOSVersion;
	private final List<DynamicObject> cards = new ArrayList<>();

	@SimplePropertyAttribute
	public String getBOSVersion() {
		if (BOSVersion == null) {
			BOSVersion = "1.0";
		}
		return BOSVersion;
	}

	public void setBOSVersion(String bOSVersion) {
		BOSVersion = bOSVersion;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Object.class)
	public List<DynamicObject> getCards() {
		return cards;
	}

	public static DcBinder getDCBinder() {
		return BINDER;
	}

	public DeployFile toDeployFile(String fileName) {
		return DeployScript.toDeployFile(BINDER, this, fileName);
	}
}
