/*
 * Builds the column of a check box group: a multi-choice combo column of its options.
 */
package kd.bos.metadata.entity.report;

public class CheckBoxGroupReportColumnBuilder extends MulComboReportColumnBuilder {
}
