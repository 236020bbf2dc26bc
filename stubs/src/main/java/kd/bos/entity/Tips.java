// Stand-in for the platform's field tips: the tip text and its link titles.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Tips {
	private LocaleString content;
	private List<TipLinkTitle> linkTitles = new ArrayList<>();

	@SimplePropertyAttribute(name = "Content")
	public LocaleString getContent() {
		return content;
	}

	public void setContent(LocaleString content) {
		this.content = content;
	}

	@CollectionPropertyAttribute(name = "LinkTitles", collectionItemPropertyType = TipLinkTitle.class)
	public List<TipLinkTitle> getLinkTitles() {
		return linkTitles;
	}

	public void setLinkTitles(List<TipLinkTitle> linkTitles) {
		this.linkTitles = linkTitles;
	}
}
