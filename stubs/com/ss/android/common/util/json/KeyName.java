// Stand-in for the ss common-utility JSON mapping annotation KeyName (outside SDK, not served): the JSON key of a field,
// read by the tree's JsonUtil.
package com.ss.android.common.util.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface KeyName {
    String value();
}
