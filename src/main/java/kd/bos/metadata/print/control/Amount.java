/*
 * Print text showing an amount. The id of the amount format comes from the template root when the
 * template is indexed (0 for none); it is not persisted.
 */
package kd.bos.metadata.print.control;

public class Amount extends Text {

    private Long inteFormatId = 0L;

    public Long getInteFormatId() {
        return inteFormatId;
    }

    public void setInteFormatId(Long inteFormatId) {
        this.inteFormatId = inteFormatId;
    }
}
