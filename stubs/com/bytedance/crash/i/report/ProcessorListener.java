// Stand-in for the crash SDK's processor listener (only handed through by the code here).
package com.bytedance.crash.i.report;

public interface ProcessorListener {
}
