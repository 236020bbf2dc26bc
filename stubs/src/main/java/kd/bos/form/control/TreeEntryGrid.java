// Stand-in for the platform's runtime tree entry grid: an EntryGrid whose rows form a tree.
package kd.bos.form.control;

public class TreeEntryGrid extends EntryGrid {
}
