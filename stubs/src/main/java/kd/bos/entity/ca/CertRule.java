// Stand-in for the platform's signature rule of a bill: the operations that sign and that verify.
package kd.bos.entity.ca;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

public class CertRule {
	private List<SignOperate> signoperate = new ArrayList<>();
	private List<SignOperate> verifyoperate = new ArrayList<>();

	@CollectionPropertyAttribute(name = "Signoperate", collectionItemPropertyType = SignOperate.class)
	public List<SignOperate> getSignoperate() {
		return signoperate;
	}

	public void setSignoperate(List<SignOperate> signoperate) {
		this.signoperate = signoperate;
	}

	@CollectionPropertyAttribute(name = "Verifyoperate", collectionItemPropertyType = SignOperate.class)
	public List<SignOperate> getVerifyoperate() {
		return verifyoperate;
	}

	public void setVerifyoperate(List<SignOperate> verifyoperate) {
		this.verifyoperate = verifyoperate;
	}
}
