// Stand-in for Lancet's @Proxy annotation (me.ele:lancet-base, not served): the method call a hook
// replaces. Only a marker here: no build step weaves the hooks in.
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Proxy {
    String value();
}
