// Stand-in for Facebook Audience Network's Ad (no served Maven package); written from this app's
// callers.
package com.facebook.ads;

/** Marker for an ad handed to AdListener callbacks. */
public interface Ad {
}
