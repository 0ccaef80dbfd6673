/*
 * Controller that holds a main timed effect, a view wrapper and an optional extra effect. It binds
 * itself into the main effect and the wrapper when they are passed to their setters. onStart and
 * onStop first update the started flag, then call main, wrapper and extra in that order, skipping
 * any that are null. handleKey returns false here, so keys are ignored unless a subclass overrides
 * it.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public class StickerEffect extends ActivityState implements EffectController {
    /**
     * Public field; assigning it directly skips the bindController call that setMainEffect makes.
     */
    public CompositeTimedEffect mainEffect = null;
    public ViewWrapperEffectBase wrapper = null;
    private OptionalEffect extra = null;
    protected ViewEffect viewEffect = null;

    public final void setMainEffect(CompositeTimedEffect mainEffect) {
        this.mainEffect = mainEffect;
        // Requires a non-null argument, because binding dereferences it.
        mainEffect.bindController(this);
    }

    @Override
    public final CompositeTimedEffect getMainEffect() {
        return this.mainEffect;
    }

    public final void setWrapper(ViewWrapperEffectBase wrapper) {
        this.wrapper = wrapper;
        wrapper.bindController(this);
    }

    @Override
    public final ViewEffect getViewEffect() {
        return this.viewEffect;
    }

    /**
     * @return true - the key is processed by sticker\n
     * false - ignore the key
     */
    @Override
    public boolean handleKey(int key) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mainEffect != null) {
            mainEffect.onStart();
        }

        if (wrapper != null) {
            wrapper.onStart();
        }

        if (extra == null) {
            return;
        }
        extra.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

        if (mainEffect != null) {
            mainEffect.onStop();
        }

        if (wrapper != null) {
            wrapper.onStop();
        }

        if (extra == null) {
            return;
        }
        extra.onStop();
    }
}
