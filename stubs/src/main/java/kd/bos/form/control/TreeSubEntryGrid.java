// Stand-in for the platform's runtime tree sub-entry grid: a SubEntryGrid whose rows form a tree.
package kd.bos.form.control;

public class TreeSubEntryGrid extends SubEntryGrid {
}
