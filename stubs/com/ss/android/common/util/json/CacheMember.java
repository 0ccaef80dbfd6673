// Stand-in for the ss common-utility JSON mapping annotation CacheMember (outside SDK, not served): marks a class whose
// reflection results the tree's JsonUtil keeps.
package com.ss.android.common.util.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CacheMember {
}
