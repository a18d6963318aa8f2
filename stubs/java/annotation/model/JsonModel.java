/*
 * Stand-in for the JsonModel annotation: a marker on classes that gson fills from JSON. Nothing
 * reads it at run time.
 */
package annotation.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface JsonModel {
}
