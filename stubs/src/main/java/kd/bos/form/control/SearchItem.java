// Stand-in for the platform's search item: the element type of SearchAp's stored search field list.
package kd.bos.form.control;

public class SearchItem {
}
