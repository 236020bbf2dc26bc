// Stand-in for the platform's early-warning service contract: export of an early-warning scheme.
package kd.bos.mservice.svc.earlywarn;

import java.util.List;

import kd.bos.metadata.deploy.DeployFile;

public interface IEarlyWarnProxy {
    List<DeployFile> getEarlyWarnDeployFile(String id);
}
