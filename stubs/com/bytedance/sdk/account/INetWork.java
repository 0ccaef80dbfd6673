// Stand-in for the account SDK's network interface (only named by the code here).
package com.bytedance.sdk.account;

public interface INetWork {
}
