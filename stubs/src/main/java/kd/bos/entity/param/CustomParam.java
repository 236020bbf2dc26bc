// Stand-in for the platform's custom parameter query: the search keys of the parameters asked for.
package kd.bos.entity.param;

import java.util.Set;

public class CustomParam {
	private Set<String> searchKeySet;

	public Set<String> getSearchKeySet() {
		return searchKeySet;
	}

	public void setSearchKeySet(Set<String> searchKeySet) {
		this.searchKeySet = searchKeySet;
	}
}
