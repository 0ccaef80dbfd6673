/*
 * Collects prompt arguments in a Bundle under the keys that PromptFragment and ConfirmFragment
 * read for the content text and the positive button label.
 */
package com.sollanor.fuport.uimodule.view;

import android.os.Bundle;

public final class PromptBuilder {
    public Bundle args;

    public PromptBuilder() {
        this.args = new Bundle();
    }

    public final void setContent(final CharSequence content) {
        this.args.putCharSequence("promptfragment:content", content);
    }

    public final void setPositiveText(String text) {
        this.args.putString("promptfragment:positive", text);
    }
}
