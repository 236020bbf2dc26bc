/*
 * Kind of page a model type opens as; DomainModelType.getPageTypeByModelType maps the model names
 * onto it.
 */
package kd.bos.metadata.domainmodel;

public enum PageType {
	Page, EntityObject, Report, Parameter
}
