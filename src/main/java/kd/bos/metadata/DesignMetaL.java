/*
 * Localized design record keyed by FPKID, with a name and a locale id, that may point at another
 * record of the same class as a reference resource. The link is one level deep: linking marks the
 * target as a reference, and a reference can neither link onward nor return its own link.
 */
package kd.bos.metadata;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DesignMetaL extends AbstractDesignMeta{
	 private String pkId; 
	 private String name;  
	 private String localeId; 
	
	 // 此项非实体字段
	 private DesignMetaL refJsonRes;
	 /**
	  * Set only by another record's setRefJsonRes; true means this record is the target of a link.
	  */
	 private boolean isRef = false;
	   
	 @SimplePropertyAttribute(
	            alias = "FPKID", dbType = java.sql.Types.VARCHAR)
	    public String getPkId()
	    {
	        return this.pkId;
	    }

	    public void setPkId(String pkId)
	    {
	        this.pkId = pkId;
	    }
	    
	    @SimplePropertyAttribute(
	            alias = "FNAME", dbType = java.sql.Types.NVARCHAR)
	    public String getName()
	    {
	        return this.name;
	    }

	    public void setName(String name)
	    {
	        this.name = name;
	    }
	    
	    @SimplePropertyAttribute(
	            alias = "FLOCALEID", dbType = java.sql.Types.VARCHAR)
	    public String getLocaleId()
	    {
	        return this.localeId;
	    }

	    public void setLocaleId(String localeId)
	    {
	        this.localeId = localeId;
	    }
	    
		public DesignMetaL getRefJsonRes() {
			// A record that is itself a reference always yields null here.
			if (isRef)
				return null;
			return refJsonRes;
		}

		public void setRefJsonRes(DesignMetaL refJsonRes) {
			if (refJsonRes == null) {
				this.refJsonRes = null;
				return;
			} else {
				// The link is silently ignored when the classes differ, when this record is
				// already a reference, or when JSON resources are not supported. Because
				// isJsonResSupported returns false here, only a subclass that overrides it can
				// ever hold a link.
				if (getClass() != refJsonRes.getClass()) {
					return;
				}
				if (isRefJson()) {
					return;
				}
				if (!isJsonResSupported()) {
					return;
				}
				this.refJsonRes = refJsonRes;
				if (this.refJsonRes != null)
					this.refJsonRes.isRef = true;
			}
		}

		protected boolean isJsonResSupported() {
			return false;
		}

		public boolean isRefJson() {
			return isRef;
		}
}
