// Stand-in for Fabric's FabricKitsFinder (io.fabric.sdk.android:fabric, not served): reads
// the kit descriptions (fabric/*.properties: fabric-identifier, fabric-version, fabric-build-type)
// that the app's package file holds; none if the file cannot be read.
package io.fabric.sdk.android;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class FabricKitsFinder implements Callable<Map<String, KitInfo>> {
    private final String mApkPath;

    FabricKitsFinder(String apkPath) {
        mApkPath = apkPath;
    }

    @Override
    public Map<String, KitInfo> call() {
        Map<String, KitInfo> kits = new HashMap<>();
        // Unlike Fabric, whose call() lets a failure to open the package file escape, this stub
        // swallows every exception and returns the kits collected so far, possibly none.
        try (ZipFile zip = new ZipFile(mApkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.getName().startsWith("fabric/") || !entry.getName().endsWith(".properties")) {
                    continue;
                }
                Properties props = new Properties();
                try (InputStream in = zip.getInputStream(entry)) {
                    props.load(in);
                }
                String id = props.getProperty("fabric-identifier");
                if (id != null) {
                    kits.put(id, new KitInfo(id, props.getProperty("fabric-version"), props.getProperty("fabric-build-type")));
                }
            }
        } catch (Exception ignored) {
        }
        return kits;
    }
}
