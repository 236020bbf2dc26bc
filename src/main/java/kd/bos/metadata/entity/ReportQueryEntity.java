/*
 * Root of a report query list model: a main entity whose data comes from report queries.
 */
package kd.bos.metadata.entity;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ReportQueryEntity extends MainEntity {
}
