/*
 * Empty interface with no methods.
 */
package com.lm.components.networks.upload.cdn;

public interface UploadCallback {
}
