// Stand-in for the vendor common-utility marker of model classes that are kept serializable.
package com.bytedance.utils.commonutils.keep;

import java.io.Serializable;

public interface SerializableCompat extends Serializable {
}
