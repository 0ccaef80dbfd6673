/*
 * Empty FileProvider subclass that inherits all URI-sharing behavior unchanged.
 */
package com.sollanor.fuport.upgrade;

import androidx.core.content.FileProvider;

public class ApkProvider extends FileProvider {
}
