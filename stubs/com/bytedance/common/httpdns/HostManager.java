// Stand-in for the HTTP DNS SDK's host manager: the resolved records by host and the hosts being
// resolved.
package com.bytedance.common.httpdns;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HostManager {
    private final Map<String, DnsRecord> records = new ConcurrentHashMap<>();
    private final Set<String> resolving = ConcurrentHashMap.newKeySet();
    private final boolean needRefetchOnExpire;

    public HostManager(boolean needRefetchOnExpire) {
        this.needRefetchOnExpire = needRefetchOnExpire;
    }

    public boolean isNeedRefetchOnExpire() {
        return needRefetchOnExpire;
    }

    public int getRecordSize() {
        return records.size();
    }

    public void addRecord(String host, DnsRecord record) {
        records.put(host, record);
    }

    public void removeResolve(String host) {
        resolving.remove(host);
    }
}
