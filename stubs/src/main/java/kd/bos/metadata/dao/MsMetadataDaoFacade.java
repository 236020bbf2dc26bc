// Stand-in for the platform's facade to a separately deployed metadata service, which can take part in saving,
// runtime rebuilds and the print designer payload. There is no such service here: beforeSave returns null (the
// writer then saves normally) and the other hooks leave their arguments as they are.
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.facade.FacadeResult;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;

public class MsMetadataDaoFacade {

	/** A successful result with code 6 would end the save with its own data; null lets the save run. */
	public FacadeResult beforeSave(MetadataWriter writer, AbstractMetadata[] metadatas) {
		return null;
	}

	public void beforeSaveRuntimeMeta(FormmetaDaoPlugin plugin, FormMetadata formMeta) {
	}

	public void afterSaveRuntimeMeta(FormmetaDaoPlugin plugin, FormMetadata formMeta) {
	}

	public void beforeBeforeTransaction(FormmetaDaoPlugin plugin, FormMetadata formMeta, EntityMetadata entityMeta) {
	}

	public void beforeEndTransaction(FormmetaDaoPlugin plugin, FormMetadata formMeta, EntityMetadata entityMeta) {
	}

	public void beforeBuildDesignMeta(PrintMetadata printMeta, Map<String, Object> clientMeta, EntityMetadata entityMeta) {
	}
}
