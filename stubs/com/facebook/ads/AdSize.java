/* Stand-in for the ad service, which is not rebuilt here: no ad network, every load fails. */
package com.facebook.ads;

public class AdSize {
    /**
     * The only size here, carrying no dimensions, unlike the library's sizes.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
