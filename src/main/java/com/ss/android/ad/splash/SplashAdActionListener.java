/*
 * Callbacks for a splash ad click, with the view and ad info, and for its end.
 */
package com.ss.android.ad.splash;

import android.view.View;

import androidx.annotation.NonNull;

public interface SplashAdActionListener {
    void onSplashAdClick(@NonNull View view,@NonNull SplashAdInfo adModel);
    void onSplashAdEnd(@NonNull View view);
}
