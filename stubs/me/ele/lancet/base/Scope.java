// Stand-in for Lancet's Scope (me.ele:lancet-base, not served): which classes a @TargetClass hook
// reaches. Lancet's build-time weaving is not rebuilt; the hooks stay plain methods.
package me.ele.lancet.base;

public enum Scope {
    SELF, DIRECT, ALL, LEAF
}
