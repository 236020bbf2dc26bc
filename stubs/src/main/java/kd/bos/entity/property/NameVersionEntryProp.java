// Stand-in for the platform's name-version entry property: the name history rows of versioned base data.
package kd.bos.entity.property;

public class NameVersionEntryProp extends EntryProp {
}
