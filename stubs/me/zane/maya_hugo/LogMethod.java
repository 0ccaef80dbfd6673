// Stand-in for the maker's Hugo-style method logger annotation (me.zane.maya_hugo, not served):
// a marker only; nothing weaves a log call around the method it marks.
package me.zane.maya_hugo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface LogMethod {
}
