// Stand-in for the remote-settings base interface that every @Settings interface extends.
package com.bytedance.news.common.settings.api.annotation;

public interface ISettings {
}
