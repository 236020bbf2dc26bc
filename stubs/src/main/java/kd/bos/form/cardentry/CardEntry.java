// Stand-in for the platform's runtime card entry: an EntryGrid whose rows show as cards.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
}
