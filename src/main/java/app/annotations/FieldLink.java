package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldLink {
    int value();
    /**
     * An omitted parentId reads as 0, same as an explicit 0.
     */
    int parentId() default 0;
}
