/*
 * Encodes a single vendor id, or an inclusive range of ids, for range-encoded sections. A single
 * id is stored with start equal to end, so isRange decides both the size and the written layout.
 */
package com.iab.gdpr.consent.implementation.v2.util;

import com.iab.gdpr.Bits;
import com.iab.gdpr.CSConstants;

/**
 * One entry of a range-encoded vendor section: an IsARange bit, the start (or only) vendor id,
 * and the end vendor id only when the entry is a range.
 */
public class RangeEntryV2 {
    private final int startVendorId;
    private final int endVendorId;

    public RangeEntryV2(int vendorId) {
        this(vendorId, vendorId);
    }

    public RangeEntryV2(int startVendorId, int endVendorId) {
        this.startVendorId = startVendorId;
        this.endVendorId = endVendorId;
    }

    private boolean isRange() {
        return startVendorId != endVendorId;
    }

    public int size() {
        // One IsARange bit plus one or two vendor ids: 17 bits for a single id and 33 for a range,
        // given 16-bit ids.
        return 1 + CSConstants.VENDOR_ID_SIZE + (isRange() ? CSConstants.VENDOR_ID_SIZE : 0);
    }

    public int appendTo(Bits bits, int offset) {
        offset = bits.setInt(offset, 1, isRange() ? 1 : 0);
        offset = bits.setInt(offset, CSConstants.VENDOR_ID_SIZE, startVendorId);
        if (isRange()) {
            offset = bits.setInt(offset, CSConstants.VENDOR_ID_SIZE, endVendorId);
        }
        return offset;
    }

    public boolean valid(int maxVendorId) {
        // Ids start at 1. The range 5..9 fails against a max of 8, while 1..500 passes against
        // 500.
        return startVendorId > 0 && startVendorId <= endVendorId && endVendorId <= maxVendorId;
    }
}
