// Stand-in for the platform's filter builder: turns a filter condition on an entity into an expression over columns and one over property names.
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FilterBuilder {
	private final MainEntityType mainType;
	private final FilterCondition condition;

	public FilterBuilder(MainEntityType mainType, FilterCondition condition) {
		this.mainType = mainType;
		this.condition = condition;
	}

	/** [0] the expression over column names, [1] the same over property names (the filter script). */
	public String[] buildFilterScript() {
		StringBuilder sql = new StringBuilder();
		StringBuilder script = new StringBuilder();
		String logic = null;
		for (SimpleFilterRow row : condition.getFilterRow()) {
			if (row.getFieldName() == null || row.getFieldName().isEmpty()) {
				continue;
			}
			if (logic != null) {
				String op = "1".equals(logic) ? " OR " : " AND ";
				sql.append(op);
				script.append(op);
			}
			IDataEntityProperty p = mainType.getAllFields().get(row.getFieldName());
			String column = p != null && p.getAlias() != null && !p.getAlias().isEmpty() ? p.getAlias() : row.getFieldName();
			String part = part(row);
			sql.append(nvl(row.getLeftBracket())).append(column).append(part).append(nvl(row.getRightBracket()));
			script.append(nvl(row.getLeftBracket())).append(row.getFieldName()).append(part).append(nvl(row.getRightBracket()));
			logic = row.getLogic() == null ? "0" : row.getLogic();
		}
		return new String[] { sql.toString(), script.toString() };
	}

	private static String part(SimpleFilterRow row) {
		CompareType type = FilterMetadata.get().getCompareType(row.getCompareType());
		String op = type == null ? "=" : type.getOperator();
		String value = nvl(row.getValue()).replace("'", "''");
		switch (op) {
		case "is null":
		case "is not null":
			return " " + op;
		case "like":
		case "not like":
			return " " + op + " '%" + value + "%'";
		case "like%":
			return " like '" + value + "%'";
		default:
			return " " + op + " '" + value + "'";
		}
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
