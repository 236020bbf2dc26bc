/*
 * Root of a query list model: a main entity that reads data through queries instead of owning a
 * table; its entity info row carries the import switch.
 */
package kd.bos.metadata.entity;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class QueryEntity extends MainEntity {
}
