/*
 * Opens the modal "bos_expressionedit" form and turns expressions into caption text. The three
 * showExprEdit overloads all pass the entity number under a fixed custom-param key and wrap an
 * optional expression in a map under "Expr". They differ only in how the field tree reaches the
 * form. The first passes a serialized build option. The other two store tree JSON in the parent's
 * page cache under a random key and pass that key. tranExpr is independent: it rewrites an
 * expression's variables into node captions from a given tree.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.formula.FormulaEngine;
import kd.sdk.annotation.SdkPublic;

/**
 * 表达式编辑器助手
 *
 */
@SdkPublic
public class ExpressionEditHelper {
	/**
	 * 表达式编辑表单
	 */
	public static final String FORMID_EXPRESSION_EDIT = "bos_expressionedit";

	/**
	 * 实体编码
	 */
	public static final String CUSTPARAM_ENTITYNUMBER = "expr_entitynumber";

	/**
	 * 参数树构建参数
	 */
	public static final String CUSTPARAM_TREE_OPTION = "expr_treeoption";

	/**
	 * 参数树的缓存
	 */
	public static final String CUSTPARAM_CACHE_TREENODES = "expr_cache_treenodes";

	/**
	 * 外部表达式
	 */
	public static final String CUSTPARAM_EXPR = "expr_json";

	/**
	 * 输出结果表达式
	 */
	public static final String OUT_EXPR = "Expr";

	/**
	 * 输出结果表述
	 */
	public static final String OUT_EXPR_DESC = "Desc";

	/**
	 * The constructor is private because the helper is used only through its static members.
	 */
	private ExpressionEditHelper() {

	}

	/**
	 * 显示表达式编辑器
	 * 
	 * @param parentView
	 * @param entityNumber
	 * @param option
	 * @param expr 外部表达式，不需要的话可为null
	 * @param closeCallBack
	 */
	public static void showExprEdit(IFormView parentView, String entityNumber, PropTreeBuildOption option, String expr,
			CloseCallBack closeCallBack) {
		// A blank entity number fails before any form parameter is built.
		if (StringUtils.isBlank(entityNumber)) {
			throw new IllegalArgumentException("entityNumber is null");
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(ExpressionEditHelper.FORMID_EXPRESSION_EDIT);
		showParameter.getCustomParams().put(ExpressionEditHelper.CUSTPARAM_ENTITYNUMBER, entityNumber);
		// A null option adds no tree-option parameter at all.
		if (option != null) {
			showParameter.getCustomParams().put(ExpressionEditHelper.CUSTPARAM_TREE_OPTION,
					SerializationUtils.toJsonString(option));
		}
		if (StringUtils.isNotBlank(expr)) {
			Map<String, String> exprMap = new HashMap<String, String>(1);
			exprMap.put(ExpressionEditHelper.OUT_EXPR, expr);

			// The expression goes in a one-entry map under OUT_EXPR rather than as a bare string.
			showParameter.getCustomParams().put(ExpressionEditHelper.CUSTPARAM_EXPR, exprMap);
		}
		// The callback on the show parameter is what receives the form's result when it closes.
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(closeCallBack);
		parentView.showForm(showParameter);
	}

	/**
	 * 显示表达式编辑器
	 * 
	 * @param parentView
	 * @param entityNumber
	 * @param fieldNodes
	 * @param expr 外部表达式，不需要的话可为null
	 * @param closeCallBack
	 */
	public static void showExprEdit(IFormView parentView, String entityNumber, TreeNode fieldNodes, String expr,
			CloseCallBack closeCallBack) {
		if (StringUtils.isBlank(entityNumber)) {
			throw new IllegalArgumentException("entityNumber is null");
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(ExpressionEditHelper.FORMID_EXPRESSION_EDIT);
		showParameter.getCustomParams().put(ExpressionEditHelper.CUSTPARAM_ENTITYNUMBER, entityNumber);
		if (fieldNodes != null) {
			String json = SerializationUtils.toJsonString(fieldNodes);

			// A fresh UUID gives every call its own slot in the parent's page cache. Only that key
			// travels in the custom params, not the serialized tree.
			String cacheKey = UUID.randomUUID().toString();
			parentView.getPageCache().putBigObject(cacheKey, json);

			showParameter.getCustomParams().put(ExpressionEditHelper.CUSTPARAM_CACHE_TREENODES, cacheKey);
		}
		if (StringUtils.isNotBlank(expr)) {
			Map<String, String> exprMap = new HashMap<String, String>(1);
			exprMap.put(ExpressionEditHelper.OUT_EXPR, expr);

			showParameter.getCustomParams().put(ExpressionEditHelper.CUSTPARAM_EXPR, exprMap);
		}
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(closeCallBack);
		parentView.showForm(showParameter);
	}

	/**
	 * 显示表达式编辑器
	 * 
	 * @param parentView
	 * @param entityNumber
	 * @param fieldNodesJson
	 * @param expr 外部表达式，不需要的话可为null
	 * @param closeCallBack
	 */
	public static void showExprEdit(IFormView parentView, String entityNumber, String fieldNodesJson, String expr,
			CloseCallBack closeCallBack) {
		if (StringUtils.isBlank(entityNumber)) {
			throw new IllegalArgumentException("entityNumber is null");
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(ExpressionEditHelper.FORMID_EXPRESSION_EDIT);
		showParameter.getCustomParams().put(ExpressionEditHelper.CUSTPARAM_ENTITYNUMBER, entityNumber);
		// Blank JSON skips caching, so the form receives no tree-cache key.
		if (StringUtils.isNotBlank(fieldNodesJson)) {
			String cacheKey = UUID.randomUUID().toString();
			parentView.getPageCache().putBigObject(cacheKey, fieldNodesJson);

			showParameter.getCustomParams().put(ExpressionEditHelper.CUSTPARAM_CACHE_TREENODES, cacheKey);
		}
		if (StringUtils.isNotBlank(expr)) {
			Map<String, String> exprMap = new HashMap<String, String>(1);
			exprMap.put(ExpressionEditHelper.OUT_EXPR, expr);

			showParameter.getCustomParams().put(ExpressionEditHelper.CUSTPARAM_EXPR, exprMap);
		}
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(closeCallBack);
		parentView.showForm(showParameter);
	}

	/**
	 * 将表达式转译为描述文本
	 * 
	 * @param rootNode 树节点数据
	 * @param expression
	 */
	public static String tranExpr(TreeNode rootNode, String expression) {
		// A null tree throws, while a blank expression returns "" without parsing.
		if (rootNode == null) {
			throw new IllegalArgumentException("rootNode is null.");
		}
		if (StringUtils.isBlank(expression)) {
			return "";
		}
		String expressionDesc = expression;
		String[] vars = new String[0];
		vars = FormulaEngine.extractVariables(expression);
		// With no variables found, the expression is returned unchanged.
		if (vars.length == 0 || StringUtils.isBlank(vars[0])) {
			return expressionDesc;
		}

		List<String> orderVars = new ArrayList<String>(10);
		for (String var : vars) {
			orderVars.add(var);
		}
		// 排序，长的排在前面
		orderVars.sort(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				// Longer names go first so that a variable contained in another, such as "org"
				// inside "org.name", cannot break the longer one. Names of equal length are
				// ordered descending lexicographically.
				if (o1.length() > o2.length()) {
					return -1;
				} else if (o1.length() < o2.length()) {
					return 1;
				}
				return o2.compareTo(o1);
			}
		});
		// 临时表达式参数
		Map<String, String> tmpVariables = new HashMap<String, String>(16);
		int i = 1;
		for (String var : orderVars) {
			// Every variable is first swapped for a numbered placeholder. This keeps captions
			// inserted later from being matched by the remaining variable replacements. Example:
			// "org.name+org" becomes "###1###+###2###", then each placeholder is replaced by its
			// caption.
			String tempVariable = String.format("###%s###", String.valueOf(i));
			String varCaption = var;
			// A variable with no matching node keeps its own name as the caption.
			TreeNode node = rootNode.getTreeNode(var, 5);
			if (node != null) {
				varCaption = node.getText();
				// Cutting at the last "(" drops a "(key)" suffix. Example:
				// "Customer.Name(customer.name)" becomes "Customer.Name".
				if (varCaption.lastIndexOf("(") != -1)
					varCaption = varCaption.substring(0, varCaption.lastIndexOf("("));
			}
			tmpVariables.put(tempVariable, varCaption);
			// 替换
			expressionDesc = expressionDesc.replace(var, tempVariable);
			i++;
		}
		for (Map.Entry<String, String> tmpVariable : tmpVariables.entrySet()) {
			expressionDesc = expressionDesc.replace(tmpVariable.getKey(), tmpVariable.getValue());
		}
		return expressionDesc;
	}
}
