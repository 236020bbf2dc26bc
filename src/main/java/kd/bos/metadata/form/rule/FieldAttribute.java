/*
 * Marks a field that ObjectMapper fills from the XML child element (or attribute) of the same name.
 */
package kd.bos.metadata.form.rule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldAttribute {
}
