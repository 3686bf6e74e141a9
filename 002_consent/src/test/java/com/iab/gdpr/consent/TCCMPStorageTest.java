/*
 * Runs under Robolectric and asserts what TCCMPStorage writes to the default shared preferences.
 * Here every value, including the CMP SDK id and the flags, is kept as a string. setCMPSDKID
 * overwrites earlier values with fixed defaults. Dates are kept as decimal text, and zero blanks
 * them. resetTCData empties the bit strings but not the TC string. Publisher restrictions take one
 * key per purpose, and null entries are skipped.
 */
package com.iab.gdpr.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCCMPStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void setCMPSDKIDWritesTextDefaultsOverEarlierValues() {
        TCCMPStorage.setSubjectToGDPR(context, "0");
        TCCMPStorage.setPublisherCC(context, "FR");

        // Called after the two writes above, whose values it replaces.
        TCCMPStorage.setCMPSDKID(context);

        // Stored as text, so getString is used here where getInt would fail.
        assertEquals("90", prefs.getString("IABTCF_CmpSdkID", null));
        assertEquals("1", prefs.getString("IABTCF_gdprApplies", null));
        assertEquals("AA", prefs.getString("IABTCF_PublisherCC", null));
        assertEquals("0", prefs.getString("IABTCF_PurposeOneTreatment", null));
        assertEquals("0", prefs.getString("IABTCF_UseNonStandardStacks", null));

        // Passing "2" is expected to keep the stored "1".
        TCCMPStorage.setSubjectToGDPR(context, "2");
        assertEquals("1", prefs.getString("IABTCF_gdprApplies", null));
    }

    @Test
    public void createdDateIsDecimalTextAndZeroClearsIt() {
        TCCMPStorage.setCreatedDate(context, 1600000000L);
        assertEquals("1600000000", TCCMPStorage.getCreatedDate(context));

        // Zero blanks the value instead of storing "0".
        TCCMPStorage.setCreatedDate(context, 0L);
        assertEquals("", TCCMPStorage.getCreatedDate(context));
    }

    @Test
    public void resetTCDataBlanksBitStringsAndKeepsTheTCString() {
        TCCMPStorage.saveConsentString(context, "CAAAAAAAAAAAABaA");
        TCCMPStorage.setCreatedDate(context, 1600000000L);
        TCCMPStorage.setSpecialFeaturesConsent(context, "1");
        TCCMPStorage.setPurposeConsent(context, "1");
        TCCMPStorage.setPurposeLegitimateInterest(context, "1");
        TCCMPStorage.setVendorLegitimateInterest(context, "1");
        TCCMPStorage.setVendorConsent(context, "1");

        TCCMPStorage.resetTCData(context);

        assertEquals("", TCCMPStorage.getCreatedDate(context));
        for (String key : new String[] {"IABTCF_SpecialFeaturesOptIns", "IABTCF_PurposeConsents",
                "IABTCF_PurposeLegitimateInterests", "IABTCF_VendorLegitimateInterests", "IABTCF_VendorConsents"}) {
            assertEquals(key, "", prefs.getString(key, null));
        }
        // Reset leaves the consent string untouched.
        assertEquals("CAAAAAAAAAAAABaA", TCCMPStorage.getConsentString(context));
    }

    @Test
    public void publisherRestrictionsAreOneKeyEachAndSkipNulls() {
        Map<String, String> restrictions = new HashMap<>();
        restrictions.put("1", "0120");
        // This entry is expected to leave no key behind, not even an empty one.
        restrictions.put("2", null);

        TCCMPStorage.setPublisherRestrictions(context, restrictions);

        assertEquals("0120", prefs.getString("IABTCF_PublisherRestrictions1", null));
        assertFalse(prefs.contains("IABTCF_PublisherRestrictions2"));
    }
}
