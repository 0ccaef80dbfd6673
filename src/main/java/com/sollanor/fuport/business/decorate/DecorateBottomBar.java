/*
 * Holds the music button taken from the tool layout when the bar is built, and swaps its icon and
 * text colour to suit the content behind it. Callback is the page's hook for the music panel
 * opening and closing.
 */
package com.sollanor.fuport.business.decorate;

import com.sollanor.fuport.editor.R;
import com.sollanor.fuport.editor.panel.edit.MainDecoratePageToolLayout;
import com.sollanor.fuport.uimodule.view.ImageTextBtn;

/**
 * The music part of the decorate page's bottom tool bar (MainDecoratePageToolLayout): the
 * container of its music button, which the page shows again when a music panel closes, and its
 * colour over dark or light content, as MusicControlLayout.setUpColor colours the IM music control.
 */
public final class DecorateBottomBar {
    public final ImageTextBtn musicContainer;

    public DecorateBottomBar(MainDecoratePageToolLayout toolLayout) {
        musicContainer = toolLayout.getMusicButton();
    }

    /**
     * True picks the _b icon and false the _w icon. The text colour call always gets the opposite
     * flag, so true gives setBtnTextColor(false).
     */
    public void setUpColor(boolean isBlack) {
        musicContainer.setBtnImageRes(isBlack ? R.drawable.video_ic_music_b : R.drawable.video_ic_music_w);
        musicContainer.setBtnTextColor(!isBlack);
    }

    /** What the page does when the bar's music button opens its music panel, and when it closes. */
    public interface Callback {
        void onMusicPanelOpen();

        void onMusicPanelClose();
    }
}
