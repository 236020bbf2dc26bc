// Stand-in for the platform's field default value rule: a function, variable, formula or reference that gives a new row's value.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FieldDefValue {
	private FieldDefValueType defValueType;
	private String funcName;
	private String funcParameter;
	private String varName;
	private String formula;

	@SimplePropertyAttribute(name = "DefValueType")
	public FieldDefValueType getDefValueType() {
		return defValueType;
	}

	public void setDefValueType(FieldDefValueType defValueType) {
		this.defValueType = defValueType;
	}

	@SimplePropertyAttribute(name = "FuncName")
	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	@SimplePropertyAttribute(name = "FuncParameter")
	public String getFuncParameter() {
		return funcParameter;
	}

	public void setFuncParameter(String funcParameter) {
		this.funcParameter = funcParameter;
	}

	@SimplePropertyAttribute(name = "VarName")
	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	@SimplePropertyAttribute(name = "Formula")
	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}
}
