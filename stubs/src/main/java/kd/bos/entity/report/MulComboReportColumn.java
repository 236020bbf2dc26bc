// Stand-in for the platform's multi-select combo report column: a combo column whose values hold several options.
package kd.bos.entity.report;

public class MulComboReportColumn extends ComboReportColumn {
}
