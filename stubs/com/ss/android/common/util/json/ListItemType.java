// Stand-in for the ss common-utility JSON mapping annotation ListItemType (outside SDK, not served): the item type of a list field,
// read by the tree's JsonUtil.
package com.ss.android.common.util.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ListItemType {
    Class<?> value();
}
