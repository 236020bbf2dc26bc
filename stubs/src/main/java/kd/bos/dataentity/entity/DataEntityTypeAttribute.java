// Stand-in for the platform's ORM annotation: marks an ORM class: type name, table and database route.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataEntityTypeAttribute {
	String name() default "";
	String tableName() default "";
	String dbRouteKey() default "";
}
