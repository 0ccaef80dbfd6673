// Stand-in for the crash SDK's crash attachment callback (shortened name): run when a crash is
// reported, it may flush logs and return extra text for the report.
package com.bytedance.crash.a;

public interface c {
    String at();
}
