// Stand-in for the platform's named metadata: name, alias (table or column) and display name.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IMetadata {
	String getName();

	String getAlias();

	LocaleString getDisplayName();
}
