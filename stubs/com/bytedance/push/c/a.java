// Stand-in for the push SDK's push callback (com.bytedance.push.c.a, outside SDK, not served).
package com.bytedance.push.c;

public interface a {
}
