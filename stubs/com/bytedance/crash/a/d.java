// Stand-in for the crash SDK's attachment listener type (shortened name; only handed through).
package com.bytedance.crash.a;

public interface d {
}
