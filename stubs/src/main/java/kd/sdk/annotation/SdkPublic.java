// Stand-in for the platform's SDK marker annotation SdkPublic: a plain marker, no effect here.
package kd.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SdkPublic {
}
