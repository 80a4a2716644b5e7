/*
 * Holds six integer settings for an IJack link, with defaults taken from IJack constants. The
 * Simple XML annotations turn each field into a child element of one root element, so a config can
 * be written out and read back.
 */
package com.solralio.ijack;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class IJackLinkConfig{
    @Element
    public int downlinkRate;
    @Element
    public int uplinkRate;
    @Element
    public int sledVolume;
    @Element
    public int threshold;
    @Element
    public int headBuffer;
    @Element
    public int tailBuffer;

    /**
     * Both rates default to the 11.025 kHz link rate, and the other four fields take IJack's
     * default values.
     */
    public IJackLinkConfig() {
        this.downlinkRate = IJack.LinkRate.LinkRate_11_025_kHz;
        this.uplinkRate = IJack.LinkRate.LinkRate_11_025_kHz;
        this.sledVolume = IJack.DefaultSledVolumeLevel;
        this.threshold = IJack.DefaultThreshold;
        this.headBuffer = IJack.DefaultHeadBuffer;
        this.tailBuffer = IJack.DefaultTailBuffer;
    }

    public IJackLinkConfig(int downlinkRate, int uplinkRate, int sledVolume, int threshold, int headBuffer, int tailBuffer) {
        this.downlinkRate = downlinkRate;
        this.uplinkRate = uplinkRate;
        this.sledVolume = sledVolume;
        this.threshold = threshold;
        this.headBuffer = headBuffer;
        this.tailBuffer = tailBuffer;
    }

    /**
     * Copies the object field by field, so later changes to linkConfig do not affect the copy.
     */
    public IJackLinkConfig(IJackLinkConfig linkConfig) {
        this(linkConfig.downlinkRate, linkConfig.uplinkRate, linkConfig.sledVolume, linkConfig.threshold,
            linkConfig.headBuffer, linkConfig.tailBuffer);
    }

    @Override
    public String toString() {
        // SVol is printed as at least two uppercase hex digits, for example 10 → "0A" and 255 →
        // "FF". The other five fields are printed in decimal.
        String outString = String.format("DRate=%d URate=%d SVol=%02X Thresh=%d Head=%d Tail=%d",
                downlinkRate, uplinkRate, sledVolume, threshold, headBuffer, tailBuffer);
        return outString;
    }
}
