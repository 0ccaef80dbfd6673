/*
 * An annotation kept at run time and allowed only on type declarations, so its contract list can
 * be read by reflection.
 */
package my.maya.android.sdk.service_annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as the implementation of the service contracts named in value, for the service
 * table that ServiceLocator reads.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceImpl {
    /**
     * One class may list several contracts.
     */
    Class<?>[] value();
}
