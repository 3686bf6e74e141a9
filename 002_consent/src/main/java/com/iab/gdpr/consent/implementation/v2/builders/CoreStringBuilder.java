/*
 * Assembles a TCF core consent string. Fluent setters collect the fields. build then validates
 * them, sizes a bit buffer and writes the fixed-offset header and purpose fields. After that it
 * writes the variable-length vendor consent section, vendor legitimate-interest section and
 * publisher restrictions at running offsets, and Base64url-encodes the bytes. As a side effect
 * build stores each encoded bit section and the final string through TCCMPStorage, so every build
 * writes to shared preferences. The bits and consentString fields are replaced on each build, so a
 * builder can be built again after its inputs change.
 */
package com.iab.gdpr.consent.implementation.v2.builders;

import android.content.Context;
import android.util.Base64;

import com.iab.gdpr.Bits;
import com.iab.gdpr.CSConstants;
import com.iab.gdpr.consent.TCCMPStorage;
import com.iab.gdpr.consent.implementation.v2.exceptions.CoreStringBuildException;
import com.iab.gdpr.consent.implementation.v2.util.PubRestrictionEntry;
import com.iab.gdpr.consent.implementation.v2.util.RangeEntryV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CoreStringBuilder {
    private int cmpID;
    private int cmpVersion;
    private int consentScreenID;
    private String consentLanguage;
    private boolean defaultConsent;

    private Date consentRecordCreated;
    private Date consentRecordLastUpdated;

    /**
     * Purpose and special-feature sets hold 1-based ids. The capacities come from CSConstants, and
     * the with... setters below replace the set with the caller's own instance.
     */
    private Set<Integer> purposesConsent = new HashSet<>(CSConstants.PURPOSES_CONSENT_SIZE);
    private Set<Integer> purposesLITransparency = new HashSet<>(CSConstants.PURPOSES_LIT_TRANSPARENCY_SIZE);
    private Set<Integer> specialFeatureOptIns = new HashSet<>(CSConstants.SPECIAL_FEATURES_OPT_INS_SIZE);
    private Set<Integer> vendorLegitimateInterestSectionBitField = new HashSet<>();
    private Set<Integer> vendorConsentSectionBitField = new HashSet<>();
    /**
     * Range entry lists start null. checkInputs requires them only when the matching section uses
     * range encoding.
     */
    private List<RangeEntryV2> vendorConsentSectionRangeEntries;

    private List<RangeEntryV2> vendorLegitimateInterestSectionEntries;
    private int vendorListVersion;
    /**
     * Starts empty so that build writes a restriction count of zero when none are given.
     */
    private List<PubRestrictionEntry> pubRestrictionEntries = new ArrayList<>();
    private int tcfPolicyVersion;
    private String publisherCC;
    /**
     * Holds 0 or 1, enforced by its setter. A value equal to CSConstants.VENDOR_ENCODING_RANGE
     * selects range entries; any other value selects the bit field.
     */
    private int VendorConsentSectionEncodingType;
    private int vendorConsentSectionMaxVendorId;

    private int vendorLegitimateInterestSectionMaxVendorId;
    private int vendorLegitimateInterestSectionEncodingType;
    private int purposeOneTreatment;
    private int isUsingNonStandardStacks;
    private int isServiceSpecific;
    private String consentString;
    /**
     * Created fresh by each build. The encode helpers write into it and read its binary string
     * back to store each section.
     */
    private Bits bits;
    /**
     * Used for the TCCMPStorage writes and nothing else.
     */
    private Context appContext;

    public CoreStringBuilder(Context cnx) {
        appContext = cnx;
    }


    public CoreStringBuilder withConsentRecordCreatedOn(Date consentRecordCreated) {
        this.consentRecordCreated = consentRecordCreated;
        return this;
    }

    public CoreStringBuilder withConsentRecordLastUpdatedOn(Date consentRecordLastUpdated) {
        this.consentRecordLastUpdated = consentRecordLastUpdated;
        return this;
    }


    public CoreStringBuilder withCmpID(int cmpID) {
        this.cmpID = cmpID;
        return this;
    }


    public CoreStringBuilder withCmpVersion(int cmpVersion) {
        this.cmpVersion = cmpVersion;
        return this;
    }


    public CoreStringBuilder withConsentScreenID(int consentScreenID) {
        this.consentScreenID = consentScreenID;
        return this;
    }

    public CoreStringBuilder withConsentLanguage(String consentLanguage) {
        this.consentLanguage = consentLanguage;
        return this;
    }

    public CoreStringBuilder withVendorListVersion(int vendorListVersion) {
        this.vendorListVersion = vendorListVersion;
        return this;
    }

    public CoreStringBuilder withTcfPolicyVersion(int tcfPolicyVersion) {
        this.tcfPolicyVersion = tcfPolicyVersion;
        return this;
    }

    public CoreStringBuilder isServiceSpecific(int value) {
        this.isServiceSpecific = value;
        return this;
    }

    public CoreStringBuilder isUsingNonStandardStacks(int value) {
        this.isUsingNonStandardStacks = value;
        return this;
    }

    public CoreStringBuilder withSpecialFeatureOptInts(Set<Integer> optIns) {
        this.specialFeatureOptIns = optIns;
        return this;
    }

    public CoreStringBuilder withPurposesConsent(Set<Integer> purposesConsent) {
        this.purposesConsent = purposesConsent;
        return this;
    }

    public CoreStringBuilder withPurposesLITransparency(Set<Integer> purposesLITransparency) {
        this.purposesLITransparency = purposesLITransparency;
        return this;
    }

    public CoreStringBuilder withPurposeOneTreatment(int purposeOneTreatment) {
        this.purposeOneTreatment = purposeOneTreatment;
        return this;
    }

    public CoreStringBuilder withPublisherCC(String publisherCC) {
        this.publisherCC = publisherCC;
        return this;
    }


    public CoreStringBuilder withVendorConsentSectionMaxVendorId(int maxVendorId) {
        this.vendorConsentSectionMaxVendorId = maxVendorId;
        return this;
    }

    /**
     * Rejects values outside 0..1 when the value is set, so a bad type fails here rather than
     * inside build.
     */
    public CoreStringBuilder VendorConsentSectionEncodingType(int vendorEncodingType) {
        if (vendorEncodingType < 0 || vendorEncodingType > 1)
            throw new IllegalArgumentException("Illegal value for argument VendorConsentSectionEncodingType:" + vendorEncodingType);

        this.VendorConsentSectionEncodingType = vendorEncodingType;

        return this;
    }

    public CoreStringBuilder withVendorConsentSectionBitField(Set<Integer> bitFieldEntries) {
        this.vendorConsentSectionBitField = bitFieldEntries;
        return this;
    }

    public CoreStringBuilder withVendorConsentSectionRangeEntries(List<RangeEntryV2> rangeEntries) {
        this.vendorConsentSectionRangeEntries = rangeEntries;
        return this;
    }

    public CoreStringBuilder withVendorLegitimateInterestSectionMaxVendorId(int maxVendorId) {
        this.vendorLegitimateInterestSectionMaxVendorId = maxVendorId;
        return this;
    }

    public CoreStringBuilder withVendorLegitimateInterestSectionEncodingType(int vendorEncodingType) {
        if (vendorEncodingType < 0 || vendorEncodingType > 1)
            throw new IllegalArgumentException("Illegal value for argument vendorLegitimateInterestSectionEncodingType:" + vendorEncodingType);

        this.vendorLegitimateInterestSectionEncodingType = vendorEncodingType;
        return this;
    }

    public CoreStringBuilder withVendorLegitimateInterestSectionBitField(Set<Integer> bitFieldEntries) {
        this.vendorLegitimateInterestSectionBitField = bitFieldEntries;
        return this;
    }

    public CoreStringBuilder withVendorLegitimateInterestSectionRangeEntries(List<RangeEntryV2> rangeEntries) {
        this.vendorLegitimateInterestSectionEntries = rangeEntries;
        return this;
    }

    public CoreStringBuilder withPubRestrictions(List<PubRestrictionEntry> entries) {
        this.pubRestrictionEntries = entries;
        return this;
    }

    public String build() {
        // Runs first so that sizing and encoding never meet a null date, language, country or
        // required range list.
        checkInputs();

        // The total is rounded up to whole bytes. For example, 230 bits gives 230/8 = 28 full
        // bytes plus one byte for the 6 leftover bits, 29 bytes. Unused trailing bits keep the
        // array's initial zeros.
        int bitBufferSizeInBits = getBitBufferSizeInBits();
        boolean bitsFit = ((bitBufferSizeInBits % 8) == 0);

        //The number bytes needed to hold size bits
        this.bits = new Bits(new byte[(bitBufferSizeInBits / 8) + (bitsFit ? 0 : 1)]);

        // Fields up to the vendor consent section sit at fixed CSConstants offsets because none of
        // them varies in length. Dates are written as deciseconds since the epoch.
        bits.setInt(CSConstants.VERSION_BIT_OFFSET, CSConstants.VERSION_BIT_SIZE, CSConstants.TCFVersion); // Encoding standard
        bits.setDateToEpochDeciseconds(CSConstants.CREATED_BIT_OFFSET, CSConstants.CREATED_BIT_SIZE, this.consentRecordCreated);
        bits.setDateToEpochDeciseconds(CSConstants.UPDATED_BIT_OFFSET, CSConstants.UPDATED_BIT_SIZE, consentRecordLastUpdated);
        bits.setInt(CSConstants.CMP_ID_OFFSET, CSConstants.CMP_ID_SIZE, cmpID);
        bits.setInt(CSConstants.CMP_VERSION_OFFSET, CSConstants.CMP_VERSION_SIZE, cmpVersion);
        bits.setInt(CSConstants.CONSENT_SCREEN_SIZE_OFFSET, CSConstants.CONSENT_SCREEN_SIZE, consentScreenID);
        bits.setSixBitString(CSConstants.CONSENT_LANGUAGE_OFFSET, CSConstants.CONSENT_LANGUAGE_SIZE, consentLanguage);
        bits.setInt(CSConstants.VENDOR_LIST_VERSION_OFFSET, CSConstants.VENDOR_LIST_VERSION_SIZE, vendorListVersion);
        bits.setInt(CSConstants.TCPOLICY_VERSION_OFFSET, CSConstants.TCPOLICY_VERSION_SIZE, tcfPolicyVersion);
        bits.setInt(CSConstants.IS_SERVICE_SPECIFIC_OFFSET, CSConstants.IS_SERVICE_SPECIFIC_SIZE, isServiceSpecific);
        bits.setInt(CSConstants.USE_NON_STANDARD_STACKS_OFFSET, CSConstants.USE_NON_STANDARD_STACKS_SIZE, isUsingNonStandardStacks);

        // Each helper writes its bit field and also stores that field's slice as a string of 0s
        // and 1s.
        encodeAndSaveSpecialFeaturesOptIns();

        encodeAndSavePurposesConsent();

        encodeAndSavePurposesLITransparency();

        bits.setInt(CSConstants.PURPOSE_ONE_TREATMENT_OFFSET, CSConstants.PURPOSE_ONE_TREATMENT_SIZE, purposeOneTreatment);
        bits.setSixBitString(CSConstants.PUBLISHER_CC_OFFSET, CSConstants.PUBLISHER_CC_SIZE, publisherCC);

        // The consent section's max vendor id is written in both encodings. In range mode it does
        // not size the section; checkInputs uses it to validate the entries.
        bits.setInt(CSConstants.VCS_MAX_VENDOR_ID_OFFSET, CSConstants.VCS_MAX_VENDOR_ID_SIZE, vendorConsentSectionMaxVendorId);
        bits.setInt(CSConstants.VCS_ENCODING_TYPE_OFFSET, CSConstants.RANGE_ENCODING_TYPE_SIZE, VendorConsentSectionEncodingType);

        // From here on, positions depend on the vendor consent section's length. Each write
        // therefore returns the next free offset, and the writes must stay in this order.
        int CURRENT_OFFSET = encodeAndSaveVendorConsentSection();

        CURRENT_OFFSET = bits.setInt(CURRENT_OFFSET, CSConstants.VENDOR_ID_SIZE, vendorLegitimateInterestSectionMaxVendorId);
        CURRENT_OFFSET = bits.setInt(CURRENT_OFFSET, CSConstants.RANGE_ENCODING_TYPE_SIZE, vendorLegitimateInterestSectionEncodingType);

        CURRENT_OFFSET = encodeAndSaveVendorLegitimateInterestSection(CURRENT_OFFSET);


        // The count comes first, then the entries. Each PubRestrictionEntry appends itself and
        // returns the offset just after it.
        CURRENT_OFFSET = bits.setInt(CURRENT_OFFSET, CSConstants.NUM_PUB_RESTRICTIONS_SIZE, pubRestrictionEntries.size());

        for (PubRestrictionEntry pubEntry : pubRestrictionEntries) {
            CURRENT_OFFSET = pubEntry.appendTo(bits, CURRENT_OFFSET);
        }

        // URL-safe alphabet, no '=' padding and no line breaks, so the result is a single token.
        consentString = Base64.encodeToString(bits.toByteArray(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        // Runs after encoding completes. The section bit strings, however, are stored by the
        // helpers as they go, so an exception partway through can leave new section values stored
        // beside an older consent string.
        writeTCData();

        return consentString;
    }

    /**
     * Special feature id n maps to bit SPECIAL_FEATURES_OPT_INS_OFFSET + n - 1, and ids outside
     * 1..SIZE are ignored. Every bit of the field is set or cleared, so stale values cannot
     * remain. Opt-ins {1}, for example, store a string of "1" followed by zeros.
     */
    private void encodeAndSaveSpecialFeaturesOptIns() {
        for (int i = 0; i < CSConstants.SPECIAL_FEATURES_OPT_INS_SIZE; i++) {
            if (specialFeatureOptIns.contains(i + 1))
                bits.setBit(CSConstants.SPECIAL_FEATURES_OPT_INS_OFFSET + i);
            else
                bits.unsetBit(CSConstants.SPECIAL_FEATURES_OPT_INS_OFFSET + i);
        }

        TCCMPStorage.setSpecialFeaturesConsent(appContext,bits.getBinaryString().substring(CSConstants.SPECIAL_FEATURES_OPT_INS_OFFSET, CSConstants.SPECIAL_FEATURES_OPT_INS_OFFSET + CSConstants.SPECIAL_FEATURES_OPT_INS_SIZE));
    }

    /**
     * Same id-to-bit mapping as the special features. With {1,3} the stored string starts "101"
     * and is PURPOSES_CONSENT_SIZE characters long.
     */
    private void encodeAndSavePurposesConsent() {
        for (int i = 0; i < CSConstants.PURPOSES_CONSENT_SIZE; i++) {
            if (purposesConsent.contains(i + 1))
                bits.setBit(CSConstants.PURPOSES_CONSENT_OFFSET + i);
            else
                bits.unsetBit(CSConstants.PURPOSES_CONSENT_OFFSET + i);
        }

        TCCMPStorage.setPurposeConsent(appContext,bits.getBinaryString().substring(CSConstants.PURPOSES_CONSENT_OFFSET, CSConstants.PURPOSES_CONSENT_OFFSET + CSConstants.PURPOSES_CONSENT_SIZE));
    }

    /**
     * Same mapping again, stored under the purpose legitimate-interest key.
     */
    private void encodeAndSavePurposesLITransparency() {
        for (int i = 0; i < CSConstants.PURPOSES_LIT_TRANSPARENCY_SIZE; i++) {
            if (purposesLITransparency.contains(i + 1))
                bits.setBit(CSConstants.PURPOSES_LIT_TRANSPARENCY_OFFSET + i);
            else
                bits.unsetBit(CSConstants.PURPOSES_LIT_TRANSPARENCY_OFFSET + i);
        }
        TCCMPStorage.setPurposeLegitimateInterest(appContext,bits.getBinaryString().substring(CSConstants.PURPOSES_LIT_TRANSPARENCY_OFFSET, CSConstants.PURPOSES_LIT_TRANSPARENCY_OFFSET + CSConstants.PURPOSES_LIT_TRANSPARENCY_SIZE));
    }

    /**
     * Called with the offset just after this section's header, and returns the offset just past
     * the section. Range mode writes the entry count, then each entry. Bit-field mode puts vendor
     * id n at offset + n - 1 for ids 1..max, so a max of 0 writes no bits and stores an empty
     * string.
     */
    private int encodeAndSaveVendorLegitimateInterestSection(int offset) {
        int currentSectionSize = 0;
        int first_offset = offset;
        if (vendorLegitimateInterestSectionEncodingType == CSConstants.VENDOR_ENCODING_RANGE) {
            offset = bits.setInt(offset, CSConstants.RANGE_NUM_ENTRIES_SIZE, vendorLegitimateInterestSectionEntries.size());

            currentSectionSize += 1;
            for (RangeEntryV2 rangeEntry : vendorLegitimateInterestSectionEntries) {
                offset = rangeEntry.appendTo(bits, offset);
                currentSectionSize += rangeEntry.size();
            }

            // The stored slice starts after the entry-count field.
            saveVendorLegitimateInterest(first_offset + CSConstants.RANGE_NUM_ENTRIES_SIZE, currentSectionSize);

        } else {
            for (int i = 0; i < vendorLegitimateInterestSectionMaxVendorId; i++) {
                if (vendorLegitimateInterestSectionBitField.contains(i + 1)) {
                    bits.setBit(offset + i);
                } else {
                    bits.unsetBit(offset + i);
                }
            }

            saveVendorLegitimateInterest(offset, vendorLegitimateInterestSectionMaxVendorId);

            offset += vendorLegitimateInterestSectionMaxVendorId;
        }

        return offset;
    }

    private void saveVendorLegitimateInterest(int offset, int sectionSize) {
        // Reads the whole buffer as binary text and keeps offset to offset + sectionSize. The end
        // must lie within that text, or substring throws StringIndexOutOfBoundsException.
        TCCMPStorage.setVendorLegitimateInterest(appContext,bits.getBinaryString().substring(offset, offset + sectionSize));
    }

    /**
     * Uses absolute offsets because this section directly follows the fixed header. Range mode
     * puts the count at VCS_NUM_ENTRIES_OFFSET and the entries from VCS_RANGE_ENTRY_OFFSET;
     * bit-field mode writes max-vendor-id bits from VCS_BITFIELD_OFFSET. Returns the first offset
     * after the section, which build uses for everything that follows.
     */
    private int encodeAndSaveVendorConsentSection() {
        int currentSectionSize = 0;
        int CURRENT_OFFSET;
        if (VendorConsentSectionEncodingType == CSConstants.VENDOR_ENCODING_RANGE) {
            bits.setInt(CSConstants.VCS_NUM_ENTRIES_OFFSET, CSConstants.RANGE_NUM_ENTRIES_SIZE, vendorConsentSectionRangeEntries.size());
            CURRENT_OFFSET = CSConstants.VCS_RANGE_ENTRY_OFFSET;

            currentSectionSize += 1;

            for (RangeEntryV2 rangeEntry : vendorConsentSectionRangeEntries) {
                CURRENT_OFFSET = rangeEntry.appendTo(bits, CURRENT_OFFSET);
                currentSectionSize += rangeEntry.size();
            }

            saveVendorConsentSection(CSConstants.VCS_RANGE_ENTRY_OFFSET, currentSectionSize);

        } else {
            for (int i = 0; i < vendorConsentSectionMaxVendorId; i++) {
                if (vendorConsentSectionBitField.contains(i + 1))
                    bits.setBit(CSConstants.VCS_BITFIELD_OFFSET + i);
                else
                    bits.unsetBit(CSConstants.VCS_BITFIELD_OFFSET + i);
            }
            // For example, with max id 10, vendors 1..10 fill VCS_BITFIELD_OFFSET through
            // VCS_BITFIELD_OFFSET + 9, and the next field starts at VCS_BITFIELD_OFFSET + 10.
            CURRENT_OFFSET = CSConstants.VCS_BITFIELD_OFFSET + vendorConsentSectionMaxVendorId;

            saveVendorConsentSection(CSConstants.VCS_BITFIELD_OFFSET, vendorConsentSectionMaxVendorId);
        }

        return CURRENT_OFFSET;
    }

    private void saveVendorConsentSection(int offset, int currentSectionSize) {
        TCCMPStorage.setVendorConsent(appContext, bits.getBinaryString().substring(offset, offset + currentSectionSize));
    }

    private void writeTCData() {
        TCCMPStorage.saveConsentString(appContext, consentString);
        TCCMPStorage.setPublisherCC(appContext, publisherCC);
        TCCMPStorage.setCMPSDKVersion(appContext, cmpVersion);
        TCCMPStorage.setPolicyVersion(appContext, tcfPolicyVersion);
        // getTime gives milliseconds. A created date exactly at the epoch stores an empty string,
        // because setCreatedDate treats 0 as a reset.
        TCCMPStorage.setCreatedDate(appContext, this.consentRecordCreated.getTime());
    }

    /**
     * The total must cover every bit build writes, section by section in the same order. The
     * vendor consent part starts from the absolute offset where its entries or bits begin. The
     * legitimate-interest part adds its literal header size, 29 bits before range entries or 17
     * before a bit field, which has to match the header fields build writes there. Publisher
     * restrictions add their count field plus each entry's size.
     */
    private int getBitBufferSizeInBits() {
        int bitBufferSizeInBits;
        if (VendorConsentSectionEncodingType == CSConstants.VENDOR_ENCODING_RANGE) {
            int rangeEntrySectionSize = 0;
            for (RangeEntryV2 entry : vendorConsentSectionRangeEntries) {
                rangeEntrySectionSize += entry.size();
            }

            bitBufferSizeInBits = CSConstants.VCS_RANGE_ENTRY_OFFSET + rangeEntrySectionSize;
        } else {
            // For example, a bit-field consent section with max id 10, a bit-field
            // legitimate-interest section with max id 5 and no restrictions gives
            // VCS_BITFIELD_OFFSET + 10 + 17 + 5 + NUM_PUB_RESTRICTIONS_SIZE bits.
            bitBufferSizeInBits = CSConstants.VCS_BITFIELD_OFFSET + vendorConsentSectionMaxVendorId;
        }

        if (vendorLegitimateInterestSectionEncodingType == CSConstants.VENDOR_ENCODING_RANGE) {
            int VLIEntrySectionSize = 0;

            for (RangeEntryV2 entry : vendorLegitimateInterestSectionEntries) {
                VLIEntrySectionSize += entry.size();
            }

            bitBufferSizeInBits += 29 + VLIEntrySectionSize; // 29 bits in header before encoded range
        } else {
            bitBufferSizeInBits += 17 + vendorLegitimateInterestSectionMaxVendorId; // 17 bits in header before bitfield
        }

        int PRSEntrySectionSize = 0;
        for (PubRestrictionEntry entry : pubRestrictionEntries) {
            PRSEntrySectionSize += entry.size();
        }

        PRSEntrySectionSize += CSConstants.NUM_PUB_RESTRICTIONS_SIZE;
        bitBufferSizeInBits += PRSEntrySectionSize;

        return bitBufferSizeInBits;
    }


    /**
     * Throws CoreStringBuildException at the first failed rule. Numeric fields such as cmpID,
     * cmpVersion and the max vendor ids are not range-checked here.
     */
    private void checkInputs() {
        if (this.consentRecordCreated == null)
            throw new CoreStringBuildException("consentRecordCreated must be set");

        if (this.consentRecordLastUpdated == null)
            throw new CoreStringBuildException("consentRecordLastUpdated must be set");

        if (this.consentLanguage == null)
            throw new CoreStringBuildException("consentLanguage must be set");

        // The default of 0 is rejected, so withVendorListVersion must be called with a positive
        // value before build.
        if (vendorListVersion <= 0)
            throw new CoreStringBuildException("Invalid value for vendorListVersion:" + vendorListVersion);

        if (this.publisherCC == null)
            throw new CoreStringBuildException("publisherCC is required");

        // The list checks run only for range encoding, because bit-field mode never reads the
        // lists.
        if (this.VendorConsentSectionEncodingType == CSConstants.VENDOR_ENCODING_RANGE){
            if (this.vendorConsentSectionRangeEntries == null)
                throw new CoreStringBuildException("vendorConsentSectionRangeEntries entries must be set");

            for (RangeEntryV2 entry : vendorConsentSectionRangeEntries) {
                if (!entry.valid(vendorConsentSectionMaxVendorId))
                    throw new CoreStringBuildException("Invalid range entries found in vendorConsentSectionRangeEntries");
            }
        }

        if (this.vendorLegitimateInterestSectionEncodingType == CSConstants.VENDOR_ENCODING_RANGE) {
            if (this.vendorLegitimateInterestSectionEntries == null)
                throw new CoreStringBuildException("vendorLegitimateInterestSectionEntries must be set");

            for (RangeEntryV2 entry : vendorLegitimateInterestSectionEntries) {
                if (!entry.valid(vendorLegitimateInterestSectionMaxVendorId))
                    throw new CoreStringBuildException("Invalid range entries found in vendorLegitimateInterestSectionEntries");
            }
        }

        // Restriction entries are validated against the vendor consent section's max vendor id in
        // either encoding. A null list set through withPubRestrictions fails here with
        // NullPointerException.
        for (PubRestrictionEntry entry : pubRestrictionEntries){
            if (!entry.valid(vendorConsentSectionMaxVendorId))
                throw new CoreStringBuildException("Invalid PubRestricionEntry found in pubRestrictionEntries");
        }
    }

}
