/*
 * Binds card packages: the DeployCard root and the card entity type of /SystemEntity/CardEntity.xml.
 */
package kd.bos.metadata.deploy;

public class DeployCardBinder extends DeployScriptBinder {
	public DeployCardBinder() {
		super(DeployCard.class, "/SystemEntity/CardEntity.xml");
	}
}
