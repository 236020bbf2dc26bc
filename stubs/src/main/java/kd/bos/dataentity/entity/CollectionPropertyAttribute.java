// Stand-in for the platform's ORM annotation: marks a getter as a collection ORM property (item type Object = from the generic type).
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CollectionPropertyAttribute {
	String name() default "";
	Class<?> collectionItemPropertyType() default Object.class;
	String displayName() default "";
}
