/*
 * Builds core TC strings with CoreStringBuilder, decodes them with Bits, and checks every field at
 * its offset. It also checks the bit strings and dates that build() stores in the default shared
 * preferences. builder() supplies a valid bit-field configuration that each test then changes. The
 * range test traces the legitimate-interest and publisher-restriction sections bit by bit, and the
 * last test checks which bad inputs throw, and from where.
 */
package com.iab.gdpr.consent.implementation.v2.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.iab.gdpr.Bits;
import com.iab.gdpr.CSConstants;
import com.iab.gdpr.consent.implementation.v2.exceptions.CoreStringBuildException;
import com.iab.gdpr.consent.implementation.v2.util.PubRestrictionEntry;
import com.iab.gdpr.consent.implementation.v2.util.RangeEntryV2;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreStringBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Bit-field vendor consent with max id 8 and vendors 1 and 5; the purposes are 1 and 3, and
     * the special feature is 2.
     */
    private CoreStringBuilder builder() {
        return new CoreStringBuilder(context)
                .withConsentRecordCreatedOn(new Date(1600000000000L))
                .withConsentRecordLastUpdatedOn(new Date(1600000012300L))
                .withCmpID(90)
                .withCmpVersion(3)
                .withConsentLanguage("EN")
                .withVendorListVersion(48)
                .withTcfPolicyVersion(2)
                .withPublisherCC("FR")
                .withPurposesConsent(new HashSet<>(Arrays.asList(1, 3)))
                .withSpecialFeatureOptInts(new HashSet<>(Arrays.asList(2)))
                .withVendorConsentSectionMaxVendorId(8)
                .withVendorConsentSectionBitField(new HashSet<>(Arrays.asList(1, 5)));
    }

    private static Bits decode(String consentString) {
        return new Bits(Base64.getUrlDecoder().decode(consentString));
    }

    /**
     * Undoes setSixBitString: the values 4 and 13 give back "EN".
     */
    private static String sixBitString(Bits bits, int offset) {
        return "" + (char) ('A' + bits.getInt(offset, 6)) + (char) ('A' + bits.getInt(offset + 6, 6));
    }

    @Test
    public void bitfieldBuildEncodesAndStoresTheFields() {
        // build() returns the string and also writes the preferences that are checked at the end.
        String consentString = builder().build();

        Bits bits = decode(consentString);
        String binary = bits.getBinaryString();
        assertEquals(2, bits.getInt(CSConstants.VERSION_BIT_OFFSET, CSConstants.VERSION_BIT_SIZE));
        // 1600000000000 ms / 100 = 16000000000, which is too large for getInt, so the value is
        // parsed from the binary text.
        assertEquals(16000000000L, Long.parseLong(binary.substring(CSConstants.CREATED_BIT_OFFSET, CSConstants.UPDATED_BIT_OFFSET), 2));
        // 1600000012300 / 100 = 16000000123.
        assertEquals(16000000123L, Long.parseLong(binary.substring(CSConstants.UPDATED_BIT_OFFSET, CSConstants.CMP_ID_OFFSET), 2));
        assertEquals(90, bits.getInt(CSConstants.CMP_ID_OFFSET, CSConstants.CMP_ID_SIZE));
        assertEquals("EN", sixBitString(bits, CSConstants.CONSENT_LANGUAGE_OFFSET));
        assertEquals(48, bits.getInt(CSConstants.VENDOR_LIST_VERSION_OFFSET, CSConstants.VENDOR_LIST_VERSION_SIZE));
        // Feature n sits at position n-1, so feature 2 sets only the second of the 12 bits.
        assertEquals("010000000000", binary.substring(140, 152));
        // Purposes 1 and 3 set positions 0 and 2 of the 24 bits.
        assertEquals("101000000000000000000000", binary.substring(152, 176));
        assertEquals("FR", sixBitString(bits, CSConstants.PUBLISHER_CC_OFFSET));
        assertEquals(8, bits.getInt(CSConstants.VCS_MAX_VENDOR_ID_OFFSET, CSConstants.VCS_MAX_VENDOR_ID_SIZE));
        // Max vendor id 8 gives an 8-bit field, and vendors 1 and 5 set bits 0 and 4.
        assertEquals("10001000", binary.substring(CSConstants.VCS_BITFIELD_OFFSET, 238));

        assertEquals(consentString, prefs.getString("IABTCF_TCString", null));
        assertEquals("101000000000000000000000", prefs.getString("IABTCF_PurposeConsents", null));
        assertEquals("10001000", prefs.getString("IABTCF_VendorConsents", null));
        assertEquals("FR", prefs.getString("IABTCF_PublisherCC", null));
        // The date is kept in milliseconds here, not in deciseconds as in the string.
        assertEquals("1600000000000", prefs.getString("TCTCF_CreatedDate", null));
    }

    @Test
    public void rangeBuildEncodesRangesAndRestrictions() {
        String consentString = builder()
                .VendorConsentSectionEncodingType(1)
                .withVendorConsentSectionMaxVendorId(500)
                .withVendorConsentSectionRangeEntries(Collections.singletonList(new RangeEntryV2(1, 500)))
                .withVendorLegitimateInterestSectionMaxVendorId(10)
                .withVendorLegitimateInterestSectionEncodingType(1)
                .withVendorLegitimateInterestSectionRangeEntries(Collections.singletonList(new RangeEntryV2(3)))
                .withPubRestrictions(Collections.singletonList(
                        new PubRestrictionEntry(2, 1, Collections.singletonList(new RangeEntryV2(4, 6)))))
                .build();

        Bits bits = decode(consentString);
        // 242 fixed bits, a 33-bit range, 29 + 17 for legitimate interests, 12 + 20 + 33 for the
        // restriction: 386 bits in 49 bytes.
        assertEquals(49, bits.toByteArray().length);
        assertEquals(1, bits.getInt(CSConstants.VCS_ENCODING_TYPE_OFFSET, 1));
        assertEquals(1, bits.getInt(CSConstants.VCS_NUM_ENTRIES_OFFSET, CSConstants.NUM_ENTRIES_SIZE));
        // IsARange 1, start 1, end 500.
        assertEquals("1" + "0000000000000001" + "0000000111110100", bits.getBinaryString().substring(242, 275));
        // The legitimate-interest section starts with a 16-bit max vendor id of 10.
        assertEquals(10, bits.getInt(275, 16));
        // Encoding type 1, then a 12-bit count of one entry.
        assertEquals(1, bits.getInt(291, 1));
        assertEquals(1, bits.getInt(292, 12));
        // A single vendor id, 3, with IsARange 0 takes 17 bits.
        assertEquals("0" + "0000000000000011", bits.getBinaryString().substring(304, 321));
        // The number of publisher restrictions, then purpose 2, type 1 and a count of one entry.
        assertEquals(1, bits.getInt(321, 12));
        assertEquals(2, bits.getInt(333, 6));
        assertEquals(1, bits.getInt(339, 2));
        assertEquals(1, bits.getInt(341, 12));
        // The restriction's vendor range 4..6 ends at bit 386.
        assertEquals("1" + "0000000000000100" + "0000000000000110", bits.getBinaryString().substring(353, 386));
    }

    @Test
    public void buildRejectsBadInputs() {
        // Missing dates, language or publisher country, and a vendor list version of 0, are caught
        // at build time.
        assertThrows(CoreStringBuildException.class, () -> builder().withConsentRecordCreatedOn(null).build());
        assertThrows(CoreStringBuildException.class, () -> builder().withConsentLanguage(null).build());
        assertThrows(CoreStringBuildException.class, () -> builder().withPublisherCC(null).build());
        assertThrows(CoreStringBuildException.class, () -> builder().withVendorListVersion(0).build());
        // The range 5..9 exceeds the max vendor id of 8 set in builder(), so RangeEntryV2.valid
        // fails.
        assertThrows(CoreStringBuildException.class, () -> builder()
                .VendorConsentSectionEncodingType(1)
                .withVendorConsentSectionRangeEntries(Collections.singletonList(new RangeEntryV2(5, 9)))
                .build());
        // Unlike the others, this throws from the setter itself, without build().
        assertThrows(IllegalArgumentException.class, () -> builder().VendorConsentSectionEncodingType(2));
    }
}
