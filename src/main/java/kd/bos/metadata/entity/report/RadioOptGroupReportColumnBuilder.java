/*
 * Builds the column of a radio option group: a combo column of its options.
 */
package kd.bos.metadata.entity.report;

public class RadioOptGroupReportColumnBuilder extends ComboReportColumnBuilder {
}
