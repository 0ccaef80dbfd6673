// Stand-in for the crash SDK's config params type (shortened name; only extended here).
package com.bytedance.crash;

public interface e_2 {
}
