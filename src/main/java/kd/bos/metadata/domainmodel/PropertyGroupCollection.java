/*
 * Plain list of property groups that adds no behaviour; DomainModelType uses it for its
 * propertyGroups field.
 */
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@ScriptDeprecated
public class PropertyGroupCollection extends ArrayList<PropertyGroup> {

}
