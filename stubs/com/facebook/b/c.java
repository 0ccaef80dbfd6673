// Stand-in for the vendor's Fresco network fetcher com.facebook.b.c (a vendor addition to Fresco,
// not served): image downloads go through Fresco's own HttpURLConnection fetcher.
package com.facebook.b;

import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher;

public final class c extends HttpUrlConnectionNetworkFetcher {
}
