/*
 * Marks an entity of a report model: it is listed with the entries in field trees and gets an
 * entity info row like a bill.
 */
package kd.bos.metadata.report;

public interface IReportEntity {
}
