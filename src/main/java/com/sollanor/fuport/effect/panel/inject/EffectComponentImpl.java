/*
 * Supplies the effect panel's shared objects by asking a BaseEffectView for each one on every
 * call. It is built through Builder, which requires the view. Every getter except getItemHooker
 * passes its result through Dagger's Preconditions.checkNotNull, which throws NullPointerException
 * with the given message on null. An injector reads an EffectPanelComponent such as this one to
 * fill the fields of panel items and tabs.
 */
package com.sollanor.fuport.effect.panel.inject;

import android.content.Context;

import com.sollanor.fuport.effect.panel.core.downloader.EffectDownloader;
import com.sollanor.fuport.effect.panel.data.EffectInfoManager;
import com.sollanor.fuport.effect.panel.data.EffectSelectionHolder;
import com.sollanor.fuport.effect.panel.ui.BaseEffectView;

import org.greenrobot.eventbus.EventBus;

import dagger.internal.Preconditions;

public final class EffectComponentImpl implements EffectPanelComponent {
  /**
   * Nothing is cached: each getter calls the view again, so the result is whatever the view
   * returns at that moment.
   */
  private BaseEffectView ui;

  private EffectComponentImpl(Builder builder) {
    this.ui = builder.ui;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public final EffectInfoManager getEffectInfoManager() {
    return Preconditions.checkNotNull(ui.getEffectInfoManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public final EffectDownloader getEffectDownloader() {
    return Preconditions.checkNotNull(ui.getEffectDownloader(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public final Context getUIContext() {
    return Preconditions.checkNotNull(ui.getUIContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public final ItemHooker getItemHooker() {
    // Passes through whatever the view returns, null included.
    return ui.getItemHooker();
  }

  @Override
  public final EffectPanelView getEffectView() {
    return Preconditions.checkNotNull(ui.getEffectView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public final EffectPanelListener getEffectApplyHelper() {
    return Preconditions.checkNotNull(ui.getEffectApplyHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public final EffectSelectionHolder getCyclicEffectCountHelper() {
    return Preconditions.checkNotNull(ui.getCyclicEffectCountHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public final EventBus getEventBus() {
    return Preconditions.checkNotNull(ui.getEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static final class Builder {
    BaseEffectView ui;

    private Builder() {
    }

    public final EffectPanelComponent build() {
      // setUi already rejects null, so this only catches a builder on which setUi was never
      // called.
      if (ui == null) {
        throw new IllegalStateException(BaseEffectView.class.getCanonicalName() + " must be set");
      }
      return new EffectComponentImpl(this);
    }

    public final Builder setUi(BaseEffectView ui) {
      this.ui = Preconditions.checkNotNull(ui);
      return this;
    }
  }
}
