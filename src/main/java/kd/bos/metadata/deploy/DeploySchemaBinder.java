/*
 * Binds schema packages: the DeploySchema root and the schema entity type of
 * /SystemEntity/SchemaEntity.xml.
 */
package kd.bos.metadata.deploy;

public class DeploySchemaBinder extends DeployScriptBinder {
	public DeploySchemaBinder() {
		super(DeploySchema.class, "/SystemEntity/SchemaEntity.xml");
	}
}
