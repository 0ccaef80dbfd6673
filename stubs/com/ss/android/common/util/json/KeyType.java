// Stand-in for the ss common-utility JSON mapping annotation KeyType (outside SDK, not served): the type a field is read as,
// read by the tree's JsonUtil.
package com.ss.android.common.util.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface KeyType {
    Class<?> value();
}
