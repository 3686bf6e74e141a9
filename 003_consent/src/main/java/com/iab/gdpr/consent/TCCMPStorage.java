package com.iab.gdpr.consent;

import android.content.Context;
import android.util.Log;

import com.tagcommander.lib.core.TCSharedPreferences;

import java.util.Map;

/** CMP Storage
 */
public class TCCMPStorage {

    /**
     * empty default string.
     */
    private static final String EMPTY_DEFAULT_STRING = "";

    /**
     * CMP ID String.
     */
    private static String kIABCMPID = "IABTCF_CmpSdkID";

    /**
     * CMP SDK version String.
     */
    private static String kIABCMPSDKVersion = "IABTCF_CmpSdkVersion";

    /**
     * Policy version String.
     */
    private static String kIABPolicyVersion = "IABTCF_PolicyVersion";

    /**
     * Gdpr String.
     */
    private static String kIABSubjectToGDPR = "IABTCF_gdprApplies";

    /**
     * Publisher CC String.
     */
    private static String kIABPubCountryCode = "IABTCF_PublisherCC";

    /**
     * Purpose One Treatment String.
     */
    private static String kIABPurposeOneTreat = "IABTCF_PurposeOneTreatment";

    /**
     * Non Standard Stack String.
     */
    private static String kIABNonStandardStack = "IABTCF_UseNonStandardStacks";

    /**
     * TCF Consent String.
     */
    private static String kIABConsentString = "IABTCF_TCString";

    /**
     * Vendor Consents String.
     */
    private static String kIABVendorConsent = "IABTCF_VendorConsents";

    /**
     * Legitimate interest String.
     */
    private static String kIABVendorLegitimate = "IABTCF_VendorLegitimateInterests";

    /**
     * purpose Consents String.
     */
    private static String kIABPurposeConsent = "IABTCF_PurposeConsents";

    /**
     * Purpose Legitimate Interests String.
     */
    private static String kIABPurposeLegitimate = "IABTCF_PurposeLegitimateInterests";

    /**
     * Special Features String.
     */
    private static String kIABSpecialFeatures = "IABTCF_SpecialFeaturesOptIns";

    /**
     * Publisher Restrictions String.
     */
    private static String kIABPublisherRestriction = "IABTCF_PublisherRestrictions";

    /**
     * Publisher Consent String.
     */
    private static String kIABPubConsent = "IABTCF_PublisherConsent";

    /**
     * Publisher Legitimate Interests String.
     */
    private static String kIABPubLegitimate = "IABTCF_PublisherLegitimateInterests";

    /**
     * Custom Publisher Consent String.
     */
    private static String kIABPubCustomPurposes = "IABTCF_PublisherCustomPurposesConsents";

    /**
     * Custom Publisher Legitimate Interests String.
     */
    private static String kIABPubCustomPurposesLegitimate = "IABTCF_PublisherCustomPurposesLegitimateInterests";

    /**
     * TCF Created Date String.
     */
    private static String kTCCreatedDate = "TCTCF_CreatedDate";



    /**
     * Returns the Consent String
     * @param context: Context object
     * @return the consent string
     */
    public static String getConsentString(Context context) {
        return TCSharedPreferences.retrieveInfoFromSharedPreferences(kIABConsentString, true, context);
    }

    /**
     * Sets the Consent String
     * @param context: Context object
     * @param consentString: the Consent string to be saved
     */
    public static void saveConsentString(Context context, String consentString) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABConsentString, consentString, true, context);
    }

    /**
     * Sets the NonStandardStack
     * @param context: Context object
     * @param value: value for the non standard stack
     */
    private static void setNonStdStack(Context context, int value) {
        // The int is stored as decimal text, e.g. 0 is saved as "0", not as a numeric preference.
        TCSharedPreferences.saveInfoToSharedPreferences(kIABNonStandardStack, value + "", true, context);
    }

    /**
     * Sets the Purpose One Treatment
     * @param context: Context object
     * @param value: value for purpose one
     */
    private static void setPurposeOneTreatment(Context context, int value) {
        // Same decimal text form as setNonStdStack; setCMPSDKID is the only caller shown and
        // always passes 0.
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeOneTreat, value + "", true, context);
    }

    /**
     * Set Subject To GDPR
     * @param context: Context object
     * @param subjectToGDPR: Subject to GDPR
     */
    public static void setSubjectToGDPR(Context context, String subjectToGDPR) {
        // Only the exact strings "-1", "0" and "1" are stored. Anything else, such as "2" or " 1",
        // is only logged, and the earlier stored value stays. A null argument throws
        // NullPointerException here.
        if (subjectToGDPR.equals("-1") || subjectToGDPR.equals("1") || subjectToGDPR.equals("0")) {
            TCSharedPreferences.saveInfoToSharedPreferences(kIABSubjectToGDPR, subjectToGDPR, true, context);
        } else {
            Log.e("TCCMPStorage", "Error setting subjectToGDPR. It should be either -1 for unset, 0 for not subject or 1 for subject to GDPR");
        }
    }

    /**
     * Sets the Publisher's Country code
     * @param context: Context object
     * @param value: country code
     */
    public static void setPublisherCC(Context context, String value) {
        // Unlike setSubjectToGDPR, the value is saved without any check on its content.
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPubCountryCode, value, true, context);
    }

    /**
     * Sets the ID for the CMP SDK used
     * @param context: Context object
     */
    public static void setCMPSDKID(Context context) {
        // Besides the CMP ID, this writes fixed defaults: gdprApplies "1", publisher country "AA",
        // purpose one treatment 0 and non-standard stacks 0. Any value set earlier through
        // setSubjectToGDPR or setPublisherCC is overwritten, so call those after this method to
        // keep a different value.
        TCSharedPreferences.saveInfoToSharedPreferences(kIABCMPID, "90", true, context);
        setSubjectToGDPR(context, "1");
        setPublisherCC(context, "AA");
        setPurposeOneTreatment(context, 0);
        setNonStdStack(context, 0);
    }

    /**
     * Sets the CMP version
     * @param context: Context object
     * @param version: CMP version code
     */
    public static void setCMPSDKVersion(Context context, int version) {
        // Same decimal text form, e.g. version 3 is saved as "3".
        TCSharedPreferences.saveInfoToSharedPreferences(kIABCMPSDKVersion, version + "", true, context);
    }

    /**
     * Sets the TCF Policy Version
     * @param context: Context object
     * @param policyVersion: the policy version
     */
    public static void setPolicyVersion(Context context, int policyVersion) {
        // Same decimal text form, e.g. policy version 2 is saved as "2".
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPolicyVersion, policyVersion + "", true, context);
    }

    /**
     * Saves the created date, or clears it when the date is 0
     * @param context: Context object
     * @param date: created date
     */
    public static void setCreatedDate(Context context, long date) {
        // Zero stores an empty string rather than "0", so getCreatedDate then returns "" for a
        // cleared date.
        if (date == 0) {
            TCSharedPreferences.saveInfoToSharedPreferences(kTCCreatedDate, TCCMPStorage.EMPTY_DEFAULT_STRING, true, context);
        } else {
            // Stored as decimal text, e.g. 12345 becomes "12345", so readers must parse it back to
            // a long.
            TCSharedPreferences.saveInfoToSharedPreferences(kTCCreatedDate, date + "" , true, context);
        }
    }

    /**
     * Adds the vendor's consent
     * @param context: Context object
     * @param vendorConsent: Vendor consent
     */
    public static void setVendorConsent(Context context, String vendorConsent) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABVendorConsent, vendorConsent, true, context);
    }

    /**
     * Adds the vendor's legitimate interest
     * @param context: Context object
     * @param vendorLegitInterests: vendor's legitimate interests
     */
    public static void setVendorLegitimateInterest(Context context, String vendorLegitInterests) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABVendorLegitimate, vendorLegitInterests, true, context);
    }

    /**
     *  Saving Purpose Consent
     * @param context: Context object
     * @param consent: The consent a user has given
     */
    public static void setPurposeConsent(Context context, String consent) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeConsent, consent, true, context);
    }

    /**
     * Saving Legitimate Interest
     * @param context: Context object
     * @param bits: legitimate interests
     */
    public static void setPurposeLegitimateInterest(Context context, String bits) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeLegitimate, bits,true, context);
    }

    /**
     * Saving Features Consent
     * @param context: Context object
     * @param bits: bit value for user consent
     */
    public static void setSpecialFeaturesConsent(Context context, String bits) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABSpecialFeatures, bits, true, context);
    }

    /**
     * Returns Created Date
     * @param context: Context object
     */
    public static String getCreatedDate(Context context) {
        // Returns "" after resetTCData or setCreatedDate(context, 0); otherwise it returns the
        // decimal text last saved.
        return TCSharedPreferences.retrieveInfoFromSharedPreferences(kTCCreatedDate, true, context);
    }

    /**
     * Clears the created date and the consent and legitimate interest keys
     * @param context: Context object
     */
    public static void resetTCData(Context context) {
        // Only the created date and the five consent and legitimate interest keys are blanked. The
        // TC string, CMP ID and version, policy version, gdprApplies, publisher country and
        // publisher restriction keys keep their stored values.
        setCreatedDate(context, 0);
        setSpecialFeaturesConsent(context, TCCMPStorage.EMPTY_DEFAULT_STRING);
        setPurposeConsent(context, TCCMPStorage.EMPTY_DEFAULT_STRING);
        setPurposeLegitimateInterest(context, TCCMPStorage.EMPTY_DEFAULT_STRING);
        setVendorLegitimateInterest(context, TCCMPStorage.EMPTY_DEFAULT_STRING);
        setVendorConsent(context, TCCMPStorage.EMPTY_DEFAULT_STRING);
    }

    /**
     * Saves each non-null publisher restriction under its own key
     * @param context: Context object
     * @param publisherRestrictions: restrictions keyed by key suffix
     */
    public static void setPublisherRestrictions(Context context, Map<String, String> publisherRestrictions) {
        // Each entry is stored under the restrictions prefix plus its map key, so key "1" becomes
        // "IABTCF_PublisherRestrictions1". Keys absent from the map are not cleared, and a null
        // map throws NullPointerException.
        for (String key: publisherRestrictions.keySet()) {
            String publisherPurposeRestriction = publisherRestrictions.get(key);
            // A null value skips that key and leaves whatever was stored under it before.
            if (publisherPurposeRestriction != null) {
                TCSharedPreferences.saveInfoToSharedPreferences(kIABPublisherRestriction + key, publisherPurposeRestriction, true, context);
            }
        }
    }

}
