/*
 * Maps a property path to a resource ID; the default returns the path unchanged.
 */
package kd.bos.metadata.lang;

public interface IResIdGenner {
	default String genResId(ResBundleBuildContext context, String propId){
		return propId;
	};
}
