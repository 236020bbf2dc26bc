// Stand-in for the platform's summary-to-field setting of a decimal field: carried to the runtime property (no settings read here).
package kd.bos.entity;

public class SummaryToField {
}
