// Stand-in for the platform's link entry runtime type: the source-row links kept under an entry.
package kd.bos.entity;

public class LinkEntryType extends EntryType {
}
