// Stand-in for the APM SDK's callback type (shortened name; only implemented here).
package com.bytedance.apm.f;

public interface a {
}
