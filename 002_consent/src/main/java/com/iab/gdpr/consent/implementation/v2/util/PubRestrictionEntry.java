/*
 * Holds one publisher restriction and serialises it into a Bits buffer. size() counts the same
 * fields that appendTo writes, so a caller can size the buffer before writing. Each entry's own
 * size, appendTo and valid do the per-vendor work.
 */
package com.iab.gdpr.consent.implementation.v2.util;

import com.iab.gdpr.Bits;
import com.iab.gdpr.CSConstants;

import java.util.List;

/**
 * One publisher restriction: purpose id, restriction type, the number of entries, then the
 * vendors it applies to as range entries.
 */
public class PubRestrictionEntry {
    private final int purposeId;
    private final int restrictionType;
    private final List<RangeEntryV2> entries;

    public PubRestrictionEntry(int purposeId, int restrictionType, List<RangeEntryV2> entries) {
        this.purposeId = purposeId;
        this.restrictionType = restrictionType;
        this.entries = entries;
    }

    public int size() {
        // The builder test takes 20 header bits plus 33 for the range 4..6, which makes 53.
        int size = CSConstants.PURPOSE_ID_SIZE + CSConstants.RESTRICTION_TYPE_SIZE + CSConstants.NUM_ENTRIES_SIZE;
        for (RangeEntryV2 entry : entries) {
            size += entry.size();
        }
        return size;
    }

    public int appendTo(Bits bits, int offset) {
        offset = bits.setInt(offset, CSConstants.PURPOSE_ID_SIZE, purposeId);
        offset = bits.setInt(offset, CSConstants.RESTRICTION_TYPE_SIZE, restrictionType);
        // The count written is the list size, so the reader knows how many entries follow.
        offset = bits.setInt(offset, CSConstants.NUM_ENTRIES_SIZE, entries.size());
        for (RangeEntryV2 entry : entries) {
            // Each entry returns its end offset, so the entries pack with no gaps.
            offset = entry.appendTo(bits, offset);
        }
        return offset;
    }

    /**
     * Only the vendor ids are checked, not the purpose or the type; an empty list counts as valid.
     */
    public boolean valid(int maxVendorId) {
        for (RangeEntryV2 entry : entries) {
            if (!entry.valid(maxVendorId)) {
                return false;
            }
        }
        return true;
    }
}
