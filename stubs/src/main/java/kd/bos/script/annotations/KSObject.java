// Stand-in for the platform's script-exposure marker on types: a marker with an optional script name.
package kd.bos.script.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface KSObject {
    String name() default "";
}
