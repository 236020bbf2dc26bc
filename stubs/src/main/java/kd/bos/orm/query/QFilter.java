// Stand-in for the platform's query filter: property, compare operator and value, chained with and; rendered as parameterised SQL by ORM.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp.trim().toLowerCase(Locale.ENGLISH);
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		nests.add(filter);
		return this;
	}

	public QFilter[] toArray() {
		return new QFilter[] { this };
	}

	/** SQL text of this filter and its chain; column maps a property name to its column, params receive the values. */
	public String toSql(Function<String, String> column, List<Object> params) {
		StringBuilder sb = new StringBuilder("(");
		String col = column.apply(property);
		if ("in".equals(cp) || "not in".equals(cp)) {
			Collection<?> values = value instanceof Collection ? (Collection<?>) value
					: value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
			if (values.isEmpty()) {
				sb.append("in".equals(cp) ? "1 = 0" : "1 = 1");
			} else {
				sb.append(col).append(' ').append(cp.toUpperCase(Locale.ENGLISH)).append(" (");
				boolean first = true;
				for (Object v : values) {
					sb.append(first ? "?" : ", ?");
					first = false;
					params.add(v);
				}
				sb.append(')');
			}
		} else if (value == null && ("=".equals(cp) || "is".equals(cp))) {
			sb.append(col).append(" IS NULL");
		} else if (value == null && ("!=".equals(cp) || "<>".equals(cp) || "is not".equals(cp))) {
			sb.append(col).append(" IS NOT NULL");
		} else {
			sb.append(col).append(' ').append("!=".equals(cp) ? "<>" : cp.toUpperCase(Locale.ENGLISH)).append(" ?");
			params.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value);
		}
		for (QFilter nest : nests) {
			sb.append(" AND ").append(nest.toSql(column, params));
		}
		return sb.append(')').toString();
	}

	@Override
	public String toString() {
		return property + " " + cp + " " + value;
	}
}
