package com.iab.gdpr.consent;

import android.content.Context;
import android.util.Log;

import com.tagcommander.lib.core.TCSharedPreferences;

import java.util.Map;

/**
 * This class will handle all the read and write operation for the vendorconsent string and all
 * other constants that are mentioned within the mobile in app vendor list specs
 * This class saves all this information in the shared preference storage
 */

public class TCCMPStorage {

  /**
   * Value that resetTCData writes to blank the bit-string fields.
   */
  private static final String EMPTY_DEFAULT_STRING = "";

  //TCF 2 keys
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
  private static String kTCCreatedDate = "TCTCF_CreatedDate";

  /**
   * This method returns the saved TC string from the shared preference storage
   */

  public static String getConsentString(Context context) {

    return TCSharedPreferences.retrieveInfoFromSharedPreferences(kIABConsentString,true,context);
  }


  /**
   * This method save the TC string to the shared preference storage
   */

  public static void saveConsentString(Context context, String consentString) {

    TCSharedPreferences.saveInfoToSharedPreferences(kIABConsentString, consentString,true,context);
  }


  /**
   * This method will set the required constants
   */

  public static void setCMPSDKID(Context context) {

    // Writes a fixed CMP id of 90 and then fixed defaults. Calling this overwrites any
    // gdprApplies, publisher country code, purpose one treatment or non-standard stack value set
    // earlier.
    TCSharedPreferences.saveInfoToSharedPreferences(kIABCMPID, 90,true,context);
    //Mark the user as subject to GDPR
    setSubjectToGDPR(context, 1);
    // Stored as the publisher country code as it stands.
    setPublisherCC(context, "AA");
    //Purpose One gets no special treatment
    setPurposeOneTreatment(context, 0);
    //Standard stacks are used
    setNonStdStack(context, 0);
  }

  private static void setNonStdStack(Context context, int value) {

    TCSharedPreferences.saveInfoToSharedPreferences(kIABNonStandardStack, value,true,context);
  }


  private static void setPurposeOneTreatment(Context context, int value) {

    TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeOneTreat, value,true,context);
  }

  /**
   * This method saves whether GDPR applies: -1 for unset, 0 for not subject, 1 for subject.
   * Any other value is rejected with an error log.
   */

  public static void setSubjectToGDPR(Context context, int subjectToGDPR) {

    // Only -1, 0 and 1 are accepted. Anything else is logged and nothing is written, so the
    // previous value stays.
    if (subjectToGDPR != -1 && subjectToGDPR != 1 && subjectToGDPR != 0) {
      Log.e("TCCMPStorage", "Error setting subjectToGDPR. It should be either -1 for unset, 0 for not subject or 1 for subject to GDPR");
    } else {
      TCSharedPreferences.saveInfoToSharedPreferences(kIABSubjectToGDPR, subjectToGDPR,true,context);
    }
  }


  /**
   * This method set the publisher country code
   */

  public static void setPublisherCC(Context context, String value) {

    TCSharedPreferences.saveInfoToSharedPreferences(kIABPubCountryCode, value,true,context);
  }

  /**
   * This method set the cmp version
   */

  public static void setCMPSDKVersion(Context appContext, int cmpVersion) {

    TCSharedPreferences.saveInfoToSharedPreferences(kIABCMPSDKVersion, cmpVersion,true,appContext);
  }

  /**
   * This method set the tcf policy version
   */

  public static void setPolicyVersion(Context appContext, int tcfPolicyVersion) {

    TCSharedPreferences.saveInfoToSharedPreferences(kIABPolicyVersion, tcfPolicyVersion,true,appContext);
  }

  /**
   * This method set the created date of the vendor consent string
   */

  public static void setCreatedDate(Context appContext, long time) {

    //The date is stored as a string; zero clears it
    if (time == 0L) {

      TCSharedPreferences.saveInfoToSharedPreferences(kTCCreatedDate, "",true,appContext);
    } else {

      // Stored as a decimal string, e.g. 1600000000 becomes "1600000000". Negative values are
      // stored as well, with a leading minus.
      TCSharedPreferences.saveInfoToSharedPreferences(kTCCreatedDate, time + "",true,appContext);
    }
  }

  /**
   * This method saves the vendor consent as binary string that indicates consent per vendor.
   */

  public static void setVendorConsent(Context appContext, String vendorConsent) {

    TCSharedPreferences.saveInfoToSharedPreferences(kIABVendorConsent, vendorConsent,true,appContext);
  }

  /**
   * This method saves the vendor legitimate interest as binary string that indicates legitimate interest per vendor.
   */

  public static void setVendorLegitimateInterest(Context appContext, String vendorLegitInterests) {

    TCSharedPreferences.saveInfoToSharedPreferences(kIABVendorLegitimate, vendorLegitInterests,true,appContext);
  }


  /**
   * This method saves the purpose consent as binary string that indicates consent per purpose.
   */

  public static void setPurposeConsent(Context appContext, String consent) {

    TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeConsent, consent,true,appContext);
  }

  /**
   * This method saves the purpose legitimate interest as binary string that indicates legitimate interest per purpose.
   */

  public static void setPurposeLegitimateInterest(Context appContext, String bits) {

    TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeLegitimate, bits,true,appContext);
  }

  /**
   * This method saves the special features opt-ins as binary string that indicates opt-in per special feature.
   */

  public static void setSpecialFeaturesConsent(Context appContext, String bits) {

    TCSharedPreferences.saveInfoToSharedPreferences(kIABSpecialFeatures, bits,true,appContext);
  }

  /**
   * This method will return the TC created date value
   */
  public static String getCreatedDate(Context appContext){
    return  TCSharedPreferences.retrieveInfoFromSharedPreferences(kTCCreatedDate,true,appContext);
  }

  /**
   * This method will reset the TC data
   */
  public static void resetTCData(Context appContext){

    // Clears the created date and the five per-purpose and per-vendor bit strings only. The TC
    // string, CMP id, versions, gdprApplies and publisher restrictions are left as they are.
    setCreatedDate(appContext,0L);
    setSpecialFeaturesConsent(appContext,EMPTY_DEFAULT_STRING);
    setPurposeConsent(appContext,EMPTY_DEFAULT_STRING);
    setPurposeLegitimateInterest(appContext,EMPTY_DEFAULT_STRING);
    setVendorLegitimateInterest(appContext,EMPTY_DEFAULT_STRING);
    setVendorConsent(appContext,EMPTY_DEFAULT_STRING);
  }

  /**
   * This method sets publisher restrictions
   */

  public static void setPublisherRestrictions(Context appContext,   Map<String,String> purposeIdVendorConsent) {

    // Each key is appended to the restriction prefix, so key "1" is stored under
    // "IABTCF_PublisherRestrictions1". A null map throws NullPointerException. Stored keys absent
    // from the map are not removed.
    for (String key : purposeIdVendorConsent.keySet()) {

      String restriction = purposeIdVendorConsent.get(key);
      //Skip null restrictions
      if (restriction != null) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPublisherRestriction + key,restriction,true,appContext);
      }
    }
  }


}
