// Stand-in for the crash SDK's processor config (only handed through by the code here).
package com.bytedance.crash.i.report;

public final class ProcessorConfig {
}
