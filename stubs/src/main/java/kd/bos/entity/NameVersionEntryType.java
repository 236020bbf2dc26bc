// Stand-in for the platform's name-version entry runtime type: the name history rows of versioned base data.
package kd.bos.entity;

public class NameVersionEntryType extends EntryType {
}
