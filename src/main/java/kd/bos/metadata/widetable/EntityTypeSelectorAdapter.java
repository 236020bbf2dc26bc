/*
 * Decides whether a field element class may be stored in a wide-table column by matching its exact
 * fully qualified name against a white list and a black list. Subclasses of a listed class are not
 * matched.
 */
package kd.bos.metadata.widetable;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.EntityItem;

/**
 * 字段类型适配器。 通过指定哪些字段类型可以映射到对应表的字段上。
 *
 */
public class EntityTypeSelectorAdapter {
	
	/**
	 * the white name list of EntityItem.
	 */
	private List<String> whiteList = new ArrayList<>();

	/**
	 * the black name list of EntityItem.
	 */
	private List<String> blackList = new ArrayList<>();

	public EntityTypeSelectorAdapter() {
	}

	/**
	 * 复制另一个适配器的黑白名单
	 */
	public EntityTypeSelectorAdapter(EntityTypeSelectorAdapter it) {
		// A null source yields an adapter with empty lists, which accepts every type.
		if (it != null) {
			this.whiteList.addAll(it.whiteList);
			this.blackList.addAll(it.blackList);
		}
	}

	/**
	 * 添加可适配的目标类型，
	 */
	public void registerWhiteType(Class<? extends EntityItem> clasz) {
		whiteList.add(clasz.getName());
	}

	/**
	 * 按类名添加可适配的目标类型
	 */
	public void registerWhiteType(String className) {
		whiteList.add(className);
	}

	/**
	 * 添加不可适配的目标类型,优先级高于白名单
	 */
	public void registerBlackType(Class<? extends EntityItem> clasz) {
		blackList.add(clasz.getName());
	}

	/**
	 * 添加不可适配的目标类型,优先级高于白名单
	 */
	public void registerBlackType(String className) {
		blackList.add(className);
	}
	/**
	 * 判定是否适配，如果白名单为空，只判定黑名单，否则先看白名单，再看黑名单
	 */
	public boolean isAdaptable(Class<? extends EntityItem> clasz) {
		// For example, with white list {A} and an empty black list, A passes and B fails. With an
		// empty white list, B passes unless it is blacklisted. A name on both lists always fails.
		return ((whiteList.isEmpty() || (!whiteList.isEmpty() && whiteList.contains(clasz.getName())))
				&& !blackList.contains(clasz.getName()));
	}
}
