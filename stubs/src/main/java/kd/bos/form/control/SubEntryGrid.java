// Stand-in for the platform's runtime sub-entry grid: an EntryGrid for an entry nested in another entry.
package kd.bos.form.control;

public class SubEntryGrid extends EntryGrid {
}
