/*
 * Implements only image sharing. shareImage reads the article title and source from the shared
 * config into a NewsArticleParams, and wraps the file path in a file Uri list with one element.
 * The other three methods throw MethodNotSupportException, which is unchecked, so callers get no
 * compile-time warning.
 */
package com.lm.components.share.newsarticle;

import android.app.Activity;
import android.net.Uri;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;
import com.lm.components.share.pojo.ShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class NewsArticleShare implements ShareHandler {

    @Override
    public final void shareImage(ShareInfo share) {
        Activity activity = share.getActivity();
        NewsArticleParams params = new NewsArticleParams(ShareManager.SingletonHolder.INSTANCE.config.articleTitle,
            ShareManager.SingletonHolder.INSTANCE.config.articleSource);
        String path = share.filePath;

        // Double-brace initialization: an anonymous ArrayList subclass whose initializer adds
        // Uri.fromFile for the path, which is why path must be effectively final.
        List<Uri> uris = new ArrayList<Uri>() {{
            add(Uri.fromFile(new File(path)));
        }};

    }

    @Override
    public final void shareVideo(ShareInfo share) {
        throw new MethodNotSupportException("shareVideo");

    }

    @Override
    public final void shareText(ShareInfo share) {
        throw new MethodNotSupportException("shareLink");

    }

    @Override
    public final void shareGif(ShareInfo share) {
        throw new MethodNotSupportException("shareGif");
    }

    public static class MethodNotSupportException extends RuntimeException {
        public MethodNotSupportException(String methodName) {
            super(methodName + " is not implements");
        }
    }
}
