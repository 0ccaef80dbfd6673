// Stand-in for the vendor retrofit fork's request template (q_2), only named by the async callback.
package com.bytedance.retrofit2;

public final class q_2 {
}
