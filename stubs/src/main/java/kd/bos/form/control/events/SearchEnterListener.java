// Stand-in for the platform's search listener: told when text is entered in a search control.
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent evt);
}
