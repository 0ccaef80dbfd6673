/*
 * Fills the dependency fields of panel items and tabs from an EffectPanelComponent, with one
 * inject method per target type. Each method reads the component at call time and assigns the
 * results directly to the instance's fields, so it must run before the instance uses them. Every
 * value except the item hooker goes through Preconditions.checkNotNull, which throws
 * NullPointerException if the component returns null.
 */
package com.sollanor.fuport.effect.panel.inject;

import com.sollanor.fuport.effect.panel.item.AbstractEffectItem;
import com.sollanor.fuport.effect.panel.item.EffectItem;
import com.sollanor.fuport.effect.panel.item.EffectManagerItem;
import com.sollanor.fuport.effect.panel.item.RefreshItem;
import com.sollanor.fuport.effect.panel.tab.EffectTabBase;

import dagger.internal.Preconditions;

public final class EffectInjectorImpl implements EffectPanelInjector {
  /**
   * Assigned only in the constructor, from the builder.
   */
  private EffectPanelComponent component;

  private EffectInjectorImpl(Builder builder) {
    this.component = builder.component;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public final void injectItemTile(EffectManagerItem instance) {
    // This item type receives only the UI context.
    instance.context = Preconditions.checkNotNull(component.getUIContext(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public final void injectItemCell(RefreshItem instance) {
    instance.eventBus = Preconditions.checkNotNull(component.getEventBus(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public final void injectTabBase(EffectTabBase instance) {
    instance.effectInfoManager = Preconditions.checkNotNull(component.getEffectInfoManager(), "Cannot return null from a non-@Nullable component method");
    instance.effectApplyHelper = Preconditions.checkNotNull(component.getEffectApplyHelper(), "Cannot return null from a non-@Nullable component method");
    // The hooker goes through the setter unchecked, so a null hooker reaches setEffectListener as
    // it is.
    instance.setEffectListener(component.getItemHooker());
    instance.eventBus = Preconditions.checkNotNull(component.getEventBus(), "Cannot return null from a non-@Nullable component method");
    instance.effectView = Preconditions.checkNotNull(component.getEffectView(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public final void injectItemBinder(AbstractEffectItem instance) {
    // Fields are set in this order, so if a getter returns null, the exception leaves the earlier
    // fields set and the later ones untouched.
    instance.downloader = Preconditions.checkNotNull(component.getEffectDownloader(), "Cannot return null from a non-@Nullable component method");
    instance.effectInfoManager = Preconditions.checkNotNull(component.getEffectInfoManager(), "Cannot return null from a non-@Nullable component method");
    instance.effectApplyHelper = Preconditions.checkNotNull(component.getEffectApplyHelper(), "Cannot return null from a non-@Nullable component method");
    instance.effectView = Preconditions.checkNotNull(component.getEffectView(), "Cannot return null from a non-@Nullable component method");
    instance.cyclicEffectCountHelper = Preconditions.checkNotNull(component.getCyclicEffectCountHelper(), "Cannot return null from a non-@Nullable component method");
    instance.eventBus = Preconditions.checkNotNull(component.getEventBus(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public final void injectItemView(EffectItem instance) {
    instance.context = Preconditions.checkNotNull(component.getUIContext(), "Cannot return null from a non-@Nullable component method");
    instance.eventBus = Preconditions.checkNotNull(component.getEventBus(), "Cannot return null from a non-@Nullable component method");
  }

  public static final class Builder {
    EffectPanelComponent component;

    private Builder() {
    }

    public final EffectPanelInjector build() {
      // setComponent already rejects null, so this only fails when setComponent was never called.
      if (component == null) {
        throw new IllegalStateException(EffectPanelComponent.class.getCanonicalName() + " must be set");
      }
      return new EffectInjectorImpl(this);
    }

    public final Builder setComponent(EffectPanelComponent component) {
      this.component = Preconditions.checkNotNull(component);
      return this;
    }
  }
}
