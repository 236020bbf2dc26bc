// Stand-in for the platform's ORM annotation: marks a getter as a simple ORM property (dbType 0 = derived from the Java type).
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {
	String name() default "";
	String alias() default "";
	int dbType() default 0;
	boolean isPrimaryKey() default false;
	boolean isDbIgnore() default false;
	String displayName() default "";
}
