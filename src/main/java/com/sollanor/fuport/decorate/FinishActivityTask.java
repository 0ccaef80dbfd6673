/*
 * Posted on the UI thread after publishing, it closes the fragment's activity only in the album
 * flow or when the page was opened from moments.
 */
package com.sollanor.fuport.decorate;

final class FinishActivityTask implements Runnable {
    final DecorateGalleryVideoFragment fragment;
    FinishActivityTask(DecorateGalleryVideoFragment decorateGalleryVideoFragment) {
        fragment = decorateGalleryVideoFragment;
    }
    @Override
    public void run() {
        boolean finish2Moment = fragment.isAlbumFlow || fragment.isFromMoment;
        if (finish2Moment) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }
    }
}
