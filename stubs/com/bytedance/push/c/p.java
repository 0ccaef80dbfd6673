// Stand-in for the push SDK's push status listener (com.bytedance.push.c.p, outside SDK, not served).
package com.bytedance.push.c;

public interface p {
}
