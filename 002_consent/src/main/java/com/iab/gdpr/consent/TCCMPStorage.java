/*
 * Persists TCF consent values as strings through TCSharedPreferences, one key per value, and reads
 * back the consent string and the created date. Integer inputs are stored as their decimal text.
 * setCMPSDKID writes a fixed set of defaults in one call, and resetTCData blanks the created date
 * and the per-purpose and per-vendor bit strings. setPublisherRestrictions writes one key per map
 * entry by appending the entry's key to a common prefix. CoreStringBuilder calls these setters
 * while it encodes, so the stored values follow the last string it built.
 */
package com.iab.gdpr.consent;

import android.content.Context;
import android.util.Log;

import com.tagcommander.lib.core.TCSharedPreferences;

import java.util.Map;

public class TCCMPStorage {
    // Constants
    private static String kIABCMPID = "IABTCF_CmpSdkID";
    private static String kIABCMPSDKVersion = "IABTCF_CmpSdkVersion";
    private static String kIABPolicyVersion = "IABTCF_PolicyVersion";
    private static String kIABSubjectToGDPR = "IABTCF_gdprApplies";
    private static String kIABPubCountryCode = "IABTCF_PublisherCC";
    private static String kIABPurposeOneTreat = "IABTCF_PurposeOneTreatment";
    private static String kIABNonStandardStack = "IABTCF_UseNonStandardStacks";
    private static String kIABConsentString = "IABTCF_TCString";
    private static String kIABVendorConsent = "IABTCF_VendorConsents";
    private static String kIABVendorLegitimate = "IABTCF_VendorLegitimateInterests";
    private static String kIABPurposeConsent = "IABTCF_PurposeConsents";
    private static String kIABPurposeLegitimate = "IABTCF_PurposeLegitimateInterests";
    private static String kIABSpecialFeatures = "IABTCF_SpecialFeaturesOptIns";
    private static String kIABPublisherRestriction = "IABTCF_PublisherRestrictions";
    private static String kIABPubConsent = "IABTCF_PublisherConsent";
    private static String kIABPubLegitimate = "IABTCF_PublisherLegitimateInterests";
    private static String kIABPubCustomPurposes = "IABTCF_PublisherCustomPurposesConsents";
    private static String kIABPubCustomPurposesLegitimate = "IABTCF_PublisherCustomPurposesLegitimateInterests";


    /**
     * Uses a TCTCF prefix rather than IABTCF; holds epoch milliseconds as text, or the empty
     * string after a reset.
     */
    private static String kTCCreatedDate = "TCTCF_CreatedDate";

    /**
     * Written in place of a value to blank a key rather than remove it; resetTCData and
     * setCreatedDate(0) rely on it.
     */
    private static final String EMPTY_DEFAULT_STRING = "";

    public static String getConsentString(Context context) {
        return TCSharedPreferences.retrieveInfoFromSharedPreferences(kIABConsentString,context);
    }

    public static void saveConsentString(Context context, String data) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABConsentString,data,context);
    }

    /**
     * Besides the CMP SDK id, it writes fixed defaults: gdprApplies "1", publisher country "AA",
     * and 0 for purpose-one treatment and non-standard stacks. A later setPublisherCC call, such
     * as the one in CoreStringBuilder.writeTCData, overwrites that country.
     */
    public static void setCMPSDKID(Context context) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABCMPID, "90", context);

        setSubjectToGDPR(context, "1");

        setPublisherCC(context, "AA");

        setPurposeOneTreatment(context, 0);

        setNonStdStack(context, 0);

    }

    private static void setNonStdStack(Context context, int value) {
        // value+"" stores the decimal text, so 0 is written as "0".
        TCSharedPreferences.saveInfoToSharedPreferences(kIABNonStandardStack, value+"", context);
    }

    private static void setPurposeOneTreatment(Context context, int value) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeOneTreat,value+"",context);

    }

    public static void setSubjectToGDPR(Context context, String subjectToGDPR) {
        // Only "-1", "0" and "1" are stored. Anything else is logged and the previously stored
        // value stays. A null argument throws NullPointerException at equals.
        if(subjectToGDPR.equals("-1")||subjectToGDPR.equals("1")||subjectToGDPR.equals("0")) {
            TCSharedPreferences.saveInfoToSharedPreferences(kIABSubjectToGDPR,subjectToGDPR,context);
        } else {
            Log.e("TCCMPStorage","Error setting subjectToGDPR. It should be either -1 for unset, 0 for not subject or 1 for subject to GDPR");
        }
    }

    public static void setPublisherCC(Context context, String value) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPubCountryCode,value,context);
    }

    public static void setCMPSDKVersion(Context appContext, int cmpVersion) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABCMPSDKVersion,cmpVersion+"",appContext);
    }

    public static void setPolicyVersion(Context appContext, int tcfPolicyVersion) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPolicyVersion,tcfPolicyVersion+"",appContext);
    }

    public static void setCreatedDate(Context appContext, long time) {
        // A time of 0 stores the empty string rather than "0", so getCreatedDate returns empty
        // after resetTCData. Any other value, for example 12345, is stored as "12345".
        if(time==0) {
            TCSharedPreferences.saveInfoToSharedPreferences(kTCCreatedDate, EMPTY_DEFAULT_STRING,appContext);
        } else {
            TCSharedPreferences.saveInfoToSharedPreferences(kTCCreatedDate, time + "",appContext);
        }
    }

    public static void setVendorConsent(Context appContext, String vendorConsent) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABVendorConsent, vendorConsent,appContext);
    }

    public static void setVendorLegitimateInterest(Context appContext, String vendorLegitInterests) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABVendorLegitimate,vendorLegitInterests,appContext);
    }

    public static void setPurposeConsent(Context appContext, String consent) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeConsent,consent,appContext);

    }
    public static void setPurposeLegitimateInterest(Context appContext, String bits) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeLegitimate,bits,appContext);
    }

    public static void setSpecialFeaturesConsent(Context appContext, String bits) {

        TCSharedPreferences.saveInfoToSharedPreferences(kIABSpecialFeatures,bits,appContext);


    }

    /**
     * Returns the raw stored text: milliseconds as a string, or the empty string after a reset.
     */
    public static String getCreatedDate(Context appContext) {

        return TCSharedPreferences.retrieveInfoFromSharedPreferences(kTCCreatedDate,appContext);
    }

    /**
     * Blanks the created date and the five bit-string keys. The consent string, publisher country,
     * versions and restriction keys keep their values.
     */
    public static void resetTCData(Context appContext) {
        setCreatedDate(appContext, 0);
        setSpecialFeaturesConsent(appContext, EMPTY_DEFAULT_STRING);
        setPurposeConsent(appContext, EMPTY_DEFAULT_STRING);
        setPurposeLegitimateInterest(appContext, EMPTY_DEFAULT_STRING);
        setVendorLegitimateInterest(appContext, EMPTY_DEFAULT_STRING);
        setVendorConsent(appContext, EMPTY_DEFAULT_STRING);
    }

    /**
     * Each map key is appended to the IABTCF_PublisherRestrictions prefix, so key "2" is written
     * under IABTCF_PublisherRestrictions2. Entries with a null value are skipped, and keys not in
     * the map keep any value stored earlier.
     */
    public static void setPublisherRestrictions(Context appContext, Map<String,String> restrictions) {
        for(String key : restrictions.keySet()) {
            String restriction = restrictions.get(key);
            if(restriction!=null)
                TCSharedPreferences.saveInfoToSharedPreferences(kIABPublisherRestriction+key,restriction,appContext);
        }

    }
}
