/*
 * Deployment package of an app (".app" / ".appx" files): the same content as DeployMetadata, the
 * app and its language records, written and read under the root element DeployAppMetadata, which
 * DeployMetadataBinder maps to this class.
 */
package kd.bos.metadata.deploy;

public class DeployAppMetadata extends DeployMetadata {
}
