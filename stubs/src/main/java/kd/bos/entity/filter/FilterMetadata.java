// Stand-in for the platform's filter catalogue: the compare types of each compare group (0 equality, 1 text match, 2 emptiness, 3 prefix, 4 order, 5 date, 6 current user, 8 item class, 9 field value, 10-12 option lists, 15 number range).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FilterMetadata {
	private static volatile FilterMetadata instance;
	private final Map<String, List<CompareType>> groups = new LinkedHashMap<>();
	private final Map<String, CompareType> byId = new LinkedHashMap<>();

	private FilterMetadata() {
		add("0", "67", "等于", "=");
		add("0", "83", "不等于", "<>");
		add("1", "59", "包含", "like");
		add("1", "58", "不包含", "not like");
		add("2", "36", "为空", "is null");
		add("2", "37", "不为空", "is not null");
		add("3", "60", "以...开始", "like%");
		add("4", "17", "大于", ">");
		add("4", "18", "大于或等于", ">=");
		add("4", "19", "小于", "<");
		add("4", "20", "小于或等于", "<=");
		add("5", "9", "今天", "today");
		add("6", "1", "当前用户", "currentuser");
		add("8", "12", "属于", "in");
		add("9", "80", "等于字段", "=field");
		add("10", "105", "等于", "=");
		add("11", "106", "不等于", "<>");
		add("12", "107", "包含任一", "in");
		add("15", "21", "介于", "between");
	}

	private void add(String group, String id, String name, String operator) {
		CompareType type = new CompareType(id, name, operator);
		groups.computeIfAbsent(group, k -> new ArrayList<>()).add(type);
		byId.putIfAbsent(id, type);
	}

	public static FilterMetadata get() {
		if (instance == null) {
			synchronized (FilterMetadata.class) {
				if (instance == null) {
					instance = new FilterMetadata();
				}
			}
		}
		return instance;
	}

	public static void cleareCache() {
		instance = null;
	}

	/** The compare types of the comma-separated groups, in group order. */
	public List<CompareType> getCompareTypes(String groupIds) {
		List<CompareType> list = new ArrayList<>();
		if (groupIds != null) {
			for (String g : groupIds.split(",")) {
				List<CompareType> types = groups.get(g.trim());
				if (types != null) {
					list.addAll(types);
				}
			}
		}
		return list;
	}

	public CompareType getCompareType(String id) {
		return byId.get(id);
	}
}
