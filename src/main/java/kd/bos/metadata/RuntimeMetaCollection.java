/*
 * Ordered list of the runtime records built for one form or entity; records keep the order in
 * which the build steps add them.
 */
package kd.bos.metadata;

import java.util.ArrayList;

public class RuntimeMetaCollection<T> extends ArrayList<T> {
	private static final long serialVersionUID = 6358201719534480112L;
}
