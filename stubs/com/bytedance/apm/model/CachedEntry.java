// Stand-in for the APM SDK's cached sender entry (only named by the code here).
package com.bytedance.apm.model;

public final class CachedEntry {
}
