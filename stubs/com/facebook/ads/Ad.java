// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here.
package com.facebook.ads;

/** Any of the SDK's ads. */
public interface Ad {
    void destroy();
}
