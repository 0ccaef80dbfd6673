// Stand-in for the APM SDK's module params type (shortened name; only handed through here).
package com.bytedance.services.apm.api;

public interface i {
}
