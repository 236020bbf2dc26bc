/*
 * Argument object for ICreateUIElement that fixes the target container at construction and gathers
 * the UI and entity elements that implementations add. Both lists are exposed live to the caller
 * afterward.
 */
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * the args of create ui elements
 *
 */
@SdkPublic
public class CreateUIElementArgs {

	private AbstractElement container;
	
	/**
	 * Starts empty with capacity 1; getUiElemens returns this list itself, so callers see and can
	 * change what was added.
	 */
	private List<AbstractElement> uiElemens = new ArrayList<AbstractElement>(1);
	
	private List<AbstractElement> entityElements = new ArrayList<AbstractElement>(1);
	
	public CreateUIElementArgs(AbstractElement container) {
		this.container = container;
	}
	
	public AbstractElement getContainer(){
		return this.container;
	}
	
	public List<AbstractElement> getUiElemens() {
		return uiElemens;
	}
	
	public List<AbstractElement> getEntityElements() {
		return entityElements;
	}
	
	public void addUIElement(AbstractElement uiElement) {
		uiElemens.add(uiElement);
	}	
	
	public void addEntityElement(AbstractElement entityElement) {
		entityElements.add(entityElement);
	}
}
