/*
 * Supplies, as an observable, the file path of the GIF to share.
 */
package com.sollanor.fuport.business.decorate.gif;

import io.reactivex.Observable;

public interface GifFactory {

    Observable<String> getGifObservable();


}
