/*
 * Marker type for feed ads that adds nothing to `AdData`.
 */
package com.to.tosdk.ad.feed;

import com.to.tosdk.ad.AdData;

public interface NativeAd extends AdData{
}
