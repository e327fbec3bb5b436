package xcnf.tools.view.changelog.serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Writes the field of an {@link XcnfPojo} as an attribute, named as the field unless name is set;
 * a null value is left out unless required.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@interface XmlAttribute {

    String name() default "";

    boolean required() default false;
}
