// Stand-in for the JS-bridge SDK's IWebJsService (com.bytedance.service_jsbridge, not served): the
// interface WebJsBridgeImpl implements; it is the WebJsBridge that ServiceTable registers.
package com.bytedance.service_jsbridge;

public interface IWebJsService extends WebJsBridge {
}
