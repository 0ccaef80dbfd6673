// Stand-in for the APM SDK's start listener (shortened name): cg is called once the SDK is ready.
package com.bytedance.apm.f;

public interface b {
    void cg();
}
