package com.sollanor.fuport.core;

/**
 * Holds the URL that the remote camera configuration is requested from.
 */
public final class CdnConfigRequester {

    String url;

    public CdnConfigRequester(String url) {
        this.url = url;
    }

}
