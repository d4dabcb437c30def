// Stand-in for the myTarget SDK (com.my.target), which cannot be had here.
package com.my.target.nativeads.banners;

/** A native ad's texts, naming its slot. */
public class NativePromoBanner {
    private final int slotId;

    public NativePromoBanner(int slotId) {
        this.slotId = slotId;
    }

    public String getTitle() {
        return "myTarget native ad";
    }

    public String getDescription() {
        return "Slot " + slotId;
    }

    public String getCtaText() {
        return "Open";
    }

    public String getAdvertisingLabel() {
        return "myTarget";
    }
}
