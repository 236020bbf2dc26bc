/*
 * Serializable field reference made of a key, which is the primary-key property and may be dotted
 * as entry.field for entry fields, and a display title.
 */
package kd.bos.metadata.form.rule;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FrontRuleField  implements Serializable{

    private static final long serialVersionUID = 5466911824963106028L;
    
    
	private  String key;
	private String title;
	
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	@SimplePropertyAttribute
    public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
