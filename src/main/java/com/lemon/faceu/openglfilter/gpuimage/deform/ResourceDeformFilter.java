/*
 * Deform filter whose overlay comes from one image resource named in the config, registered under
 * the base path once for each allowed face, maxFaces times.
 */
package com.lemon.faceu.openglfilter.gpuimage.deform;

public final class ResourceDeformFilter extends DeformFilterBase {
    DeformConfig.ResourceDeformConfig config2;

    public ResourceDeformFilter(String basePath, DeformConfig config) {
        super(basePath, config);
        this.config2 = (DeformConfig.ResourceDeformConfig) config.params;
        for (int i = 0; i < this.config.maxFaces; ++i) {
            String resourceUrl = this.basePath + "/" + this.config2.resourceName;
            addFilePath(resourceUrl);
        }
    }
}
