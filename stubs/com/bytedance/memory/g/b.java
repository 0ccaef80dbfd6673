// Stand-in for the memory monitor's callback (shortened name): its three notifications do
// nothing unless overridden.
package com.bytedance.memory.g;

public abstract class b {
    public void cd() {
    }

    public void ce() {
    }

    public void cf() {
    }
}
