package com.sollanor.fuport.core.ablib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * abflag实体标记,需要共享的AB标记字段必须标记该注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AbLabEntitySymbol {

    /**
     * 需要标记的ab标签
     */
    String abLibName() default "";

}
