/*
 * Declares no methods; UploadManager stores instances of it by integer key.
 */
package com.lm.components.networks.upload.cdn;

public interface Uploader {
}
