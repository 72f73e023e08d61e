/* Stand-in for the ad service, which is not rebuilt here: no ad network, every load fails. */
package com.facebook.ads;

/**
 * Empty here; the library's Ad declares methods such as destroy and getPlacementId.
 */
public interface Ad {
}
