/*
 * Chooses the DAO plug-in of a model type and returns the plug-in object itself (callers test it
 * with instanceof): AppMetaDaoPlugin for applications, WideTableMetaDaoPlugin for the wide-table
 * bill and base-data models, FormmetaDaoPlugin for every other form or entity model. Each call
 * gives a new instance, since plug-ins keep per-save state. Pre-upgrade variants are swapped in by
 * the writers that know the upgrade strategy.
 */
package kd.bos.metadata.dao;

import kd.bos.metadata.devportal.AppMetaDaoPlugin;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.widetable.WideTableMetaDaoPlugin;

public final class MetadataServicePlugInProxy {

	private MetadataServicePlugInProxy() {
	}

	public static IMetadataDaoPlugIn create(String modelType) {
		if (DomainModelType.APPMODEL.equals(modelType)) {
			return new AppMetaDaoPlugin();
		}
		if (DomainModelType.WIDETABLEBILLFORMMODEL.equals(modelType)
				|| DomainModelType.WIDETABLEBASEFORMMODEL.equals(modelType)) {
			return new WideTableMetaDaoPlugin();
		}
		return new FormmetaDaoPlugin();
	}
}
