// Stand-in for the crash SDK's default attachment listener (shortened name).
package com.bytedance.crash.a;

public class b implements d {
}
