/*
 * Serializable container of multi-language data for one number: its inherit path, names, SQL
 * parameters keyed by string, and form and entity detail items. Every collection starts empty, so
 * getters return null only if a setter or the three-argument constructor passed null.
 */
package kd.bos.metadata.dao.multilang;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiLangInfo implements Serializable {

	private static final long serialVersionUID = -7772001468844376687L;

	private String number;

	/**
	 * Not set by either constructor; stays null until setId.
	 */
	private String id;
	/**
	 * 父类的继承关系
	 */
	private Map<String, String> inheritPath = new LinkedHashMap<>(16);

	private Map<String, String> name = new HashMap<>(16);

	private Map<String, SqlParam> sqlParam = new HashMap<>(16);

	private List<LocalDetailItem> form = new ArrayList<>(10);

	private List<LocalDetailItem> entity = new ArrayList<>(10);

	public MultiLangInfo(String number) {
		this.number = number;
	}

	/**
	 * The given lists are assigned directly and replace the empty defaults.
	 */
	public MultiLangInfo(String number, List<LocalDetailItem> form, List<LocalDetailItem> entity) {
		this(number);
		this.form = form;
		this.entity = entity;
	}


	public List<LocalDetailItem> getForm() {
		return form;
	}

	public void setForm(List<LocalDetailItem> form) {
		this.form = form;
	}

	public List<LocalDetailItem> getEntity() {
		return entity;
	}

	public void setEntity(List<LocalDetailItem> entity) {
		this.entity = entity;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Map<String, String> getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(Map<String, String> inheritPath) {
		this.inheritPath = inheritPath;
	}

	public Map<String, String> getName() {
		return name;
	}

	public void setName(Map<String, String> name) {
		this.name = name;
	}

	public Map<String, SqlParam> getSqlParam() {
		return sqlParam;
	}

	public void setSqlParam(Map<String, SqlParam> sqlParam) {
		this.sqlParam = sqlParam;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
