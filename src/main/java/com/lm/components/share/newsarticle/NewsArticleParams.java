/*
 * Holds the title and source that NewsArticleShare fills from ShareConfig's articleTitle and
 * articleSource.
 */
package com.lm.components.share.newsarticle;

import androidx.annotation.NonNull;

public final class NewsArticleParams {
    private String title;
    private String source;

    public NewsArticleParams(@NonNull String title,
                             @NonNull String source) {
        this.title = title;
        this.source = source;
    }
}
