// Stand-in for the platform's sub-entry runtime type: rows under an entry row.
package kd.bos.entity;

public class SubEntryType extends EntryType {
}
