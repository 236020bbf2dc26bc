// Stand-in for the platform's log bill runtime type: a bill type whose rows live on the log route.
package kd.bos.entity;

public class LogBillEntityType extends BillEntityType {
}
