// Stand-in for the platform's runtime rule base: the order of a rule.
package kd.bos.entity.rule;

public class AbstractRule {
	private int seq;

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
