// Stand-in for Facebook Audience Network's Ad (not served): the ad a listener is told about.
package com.facebook.ads;

public interface Ad {
}
