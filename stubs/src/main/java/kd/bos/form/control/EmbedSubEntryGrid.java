// Stand-in for the platform's runtime embedded sub-entry grid: a SubEntryGrid shown inside its parent row.
package kd.bos.form.control;

public class EmbedSubEntryGrid extends SubEntryGrid {
}
