package com.iab.gdpr.consent.implementation.v2.builders;

import android.content.Context;
import android.util.Base64;

import com.iab.gdpr.Bits;
import com.iab.gdpr.consent.TCCMPStorage;
import com.iab.gdpr.consent.implementation.v2.exceptions.CoreStringBuildException;
import com.iab.gdpr.consent.implementation.v2.util.PubRestrictionEntry;
import com.iab.gdpr.consent.implementation.v2.util.RangeEntryV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fluent builder for a TCF v2 core consent string. build() packs the fields into a bit buffer at
 * fixed offsets and encodes it as URL-safe base64. Along the way it writes several derived values
 * to TCCMPStorage.
 */
public class CoreStringBuilder {
    private int cmpID;
    private int cmpVersion;
    private int consentScreenID;
    private String consentLanguage;
    private boolean defaultConsent;

    private Date consentRecordCreated;
    private Date consentRecordLastUpdated;

    /**
     * Initial capacities only. Ids are 1-based, and only 1..24 (1..12 for special features) are
     * encoded.
     */
    private Set<Integer> purposesConsent = new HashSet<>(24);
    private Set<Integer> purposesLITransparency = new HashSet<>(24);
    private Set<Integer> specialFeatureOptIns = new HashSet<>(12);
    private Set<Integer> vendorLegitimateInterestSectionBitField = new HashSet<>();
    private Set<Integer> vendorConsentSectionBitField = new HashSet<>();
    private List<RangeEntryV2> vendorConsentSectionRangeEntries;

    private List<RangeEntryV2> vendorLegitimateInterestSectionEntries;
    private int vendorListVersion;
    private List<PubRestrictionEntry> pubRestrictionEntries = new ArrayList<>();
    private int tcfPolicyVersion;
    private String publisherCC;
    private int VendorConsentSectionEncodingType;
    private int vendorConsentSectionMaxVendorId;

    private int vendorLegitimateInterestSectionMaxVendorId;
    private int vendorLegitimateInterestSectionEncodingType;
    private int purposeOneTreatment;
    private int isUsingNonStandardStacks;
    private int isServiceSpecific;
    private String consentString;
    private Bits bits;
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
     * 0 selects the bitfield encoding and 1 the range encoding. Any other value is rejected here,
     * before build.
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

    /**
     * Storage is written section by section while encoding, but the consent string is saved only
     * at the end. An exception after checkInputs can therefore leave some keys updated while the
     * stored string is still from an earlier build.
     */
    public String build() {
        checkInputs();

        int bitBufferSizeInBits = getBitBufferSizeInBits();
        // Rounds up to whole bytes: 289 bits gives 289/8 = 36, plus one byte for the remainder, so
        // 37 bytes.
        boolean bitsFit = ((bitBufferSizeInBits % 8) == 0);

        //The number bytes needed to hold size bits
        this.bits = new Bits(new byte[(bitBufferSizeInBits / 8) + (bitsFit ? 0 : 1)]);

        // Offsets are fixed and chained: each start is the previous start plus its width (6+36=42,
        // 42+36=78, ... 139+1=140). Changing a width means moving every later offset and the
        // constants in getBitBufferSizeInBits.
        bits.setInt(0, 6, 2); // Encoding standard
        bits.setDateToEpochDeciseconds(6, 36, this.consentRecordCreated);
        bits.setDateToEpochDeciseconds(42, 36, consentRecordLastUpdated);
        bits.setInt(78, 12, cmpID);
        bits.setInt(90, 12, cmpVersion);
        bits.setInt(102, 6, consentScreenID);
        // Twelve bits hold two six-bit characters.
        bits.setSixBitString(108, 12, consentLanguage);
        // Twelve bits cap the version at 4095. checkInputs rejects values of 0 or less.
        bits.setInt(120, 12, vendorListVersion);
        bits.setInt(132, 6, tcfPolicyVersion);
        bits.setInt(138, 1, isServiceSpecific);
        bits.setInt(139, 1, isUsingNonStandardStacks);

        // These three calls fill bits 140-151, 152-175 and 176-199, which is why
        // purposeOneTreatment starts at 200.
        encodeAndSaveSpecialFeaturesOptIns();

        encodeAndSavePurposesConsent();

        encodeAndSavePurposesLITransparency();

        bits.setInt(200, 1, purposeOneTreatment);
        bits.setSixBitString(201, 12, publisherCC);

        // Sixteen bits allow a maximum vendor id of 65535.
        bits.setInt(213, 16, vendorConsentSectionMaxVendorId);
        bits.setInt(229, 1, VendorConsentSectionEncodingType);

        // From here the layout depends on encoding types and entry counts, so offsets are passed
        // along through return values instead of being fixed.
        int CURRENT_OFFSET = encodeAndSaveVendorConsentSection();

        CURRENT_OFFSET = bits.setInt(CURRENT_OFFSET, 16, vendorLegitimateInterestSectionMaxVendorId);
        CURRENT_OFFSET = bits.setInt(CURRENT_OFFSET, 1, vendorLegitimateInterestSectionEncodingType);

        CURRENT_OFFSET = encodeAndSaveVendorLegitimateInterestSection(CURRENT_OFFSET);


        // Twelve-bit count of publisher restriction entries, written even when the list is empty.
        CURRENT_OFFSET = bits.setInt(CURRENT_OFFSET, 12, pubRestrictionEntries.size());

        for (PubRestrictionEntry pubEbtry : pubRestrictionEntries) {
            CURRENT_OFFSET = pubEbtry.appendTo(bits, CURRENT_OFFSET);
        }

        // URL_SAFE uses '-' and '_' in place of '+' and '/'. NO_PADDING drops trailing '=', and
        // NO_WRAP keeps the result on one line.
        consentString = Base64.encodeToString(bits.toByteArray(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        // Runs after encoding, so the stored consent string matches the one returned.
        writeTCData();

        return consentString;
    }

    /**
     * Id i+1 maps to bit 140+i, so id 1 is bit 140 and id 12 is bit 151. Ids outside 1..12 are
     * ignored. The stored value is the 12-character slice of the binary string covering those
     * bits.
     */
    private void encodeAndSaveSpecialFeaturesOptIns() {
        for (int i = 0; i < 12; i++) {
            if (specialFeatureOptIns.contains(i + 1))
                bits.setBit(140 + i);
            else
                bits.unsetBit(140 + i);
        }

        String bitsString = bits.getBinaryString();
        TCCMPStorage.setSpecialFeaturesConsent(appContext,bitsString.substring(140,152));
    }

    /**
     * Same scheme as the special features, for purposes 1..24 at bits 152-175.
     */
    private void encodeAndSavePurposesConsent() {
        for (int i = 0; i < 24; i++) {
            if (purposesConsent.contains(i + 1))
                bits.setBit(152 + i);
            else
                bits.unsetBit(152 + i);
        }

        String bitsString = bits.getBinaryString();
        TCCMPStorage.setPurposeConsent(appContext,bitsString.substring(152,176));
    }

    /**
     * Same scheme again, for purposes 1..24 at bits 176-199.
     */
    private void encodeAndSavePurposesLITransparency() {
        for (int i = 0; i < 24; i++) {
            if (purposesLITransparency.contains(i + 1))
                bits.setBit(176 + i);
            else
                bits.unsetBit(176 + i);
        }
        String bitsString = bits.getBinaryString();
        TCCMPStorage.setPurposeLegitimateInterest(appContext,bitsString.substring(176,200));
    }

    /**
     * Returns the offset just past the section. In range mode a 12-bit entry count precedes the
     * entries.
     */
    private int encodeAndSaveVendorLegitimateInterestSection(int offset) {
        int currentSectionSize = 0;
        int first_offset = offset;
        if (vendorLegitimateInterestSectionEncodingType == 1) {
            offset = bits.setInt(offset, 12, vendorLegitimateInterestSectionEntries.size());

            currentSectionSize += 1;
            for (RangeEntryV2 rangeEntry : vendorLegitimateInterestSectionEntries) {
                offset = rangeEntry.appendTo(bits, offset);
                currentSectionSize += rangeEntry.size();
            }

            saveVendorLegitimateInterest(first_offset + 12, currentSectionSize);

        } else {
            // Vendor id i+1 maps to offset+i, so exactly maxVendorId bits are written. Ids above
            // that are ignored.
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
        String bitsString = bits.getBinaryString();
        TCCMPStorage.setVendorLegitimateInterest(appContext,bitsString.substring(offset, offset + sectionSize));
    }

    /**
     * The section body starts at 230, right after the encoding-type bit. In range mode the 12-bit
     * entry count fills 230-241 and entries start at 242.
     */
    private int encodeAndSaveVendorConsentSection() {
        int currentSectionSize = 0;
        int CURRENT_OFFSET;
        if (VendorConsentSectionEncodingType == 1) {
            bits.setInt(230, 12, vendorConsentSectionRangeEntries.size());
            CURRENT_OFFSET = 242;

            currentSectionSize += 1;

            for (RangeEntryV2 rangeEntry : vendorConsentSectionRangeEntries) {
                CURRENT_OFFSET = rangeEntry.appendTo(bits, CURRENT_OFFSET);
                currentSectionSize += rangeEntry.size();
            }

            saveVendorConsentSection(242, currentSectionSize);

        } else {
            for (int i = 0; i < vendorConsentSectionMaxVendorId; i++) {
                if (vendorConsentSectionBitField.contains(i + 1))
                    bits.setBit(230 + i);
                else
                    bits.unsetBit(230 + i);
            }
            CURRENT_OFFSET = 230 + vendorConsentSectionMaxVendorId;

            saveVendorConsentSection(230, vendorConsentSectionMaxVendorId);
        }

        return CURRENT_OFFSET;
    }

    private void saveVendorConsentSection(int offset, int currentSectionSize) {
        String bitsString = bits.getBinaryString();
        TCCMPStorage.setVendorConsent(appContext, bitsString.substring(offset, offset + currentSectionSize));
    }

    /**
     * consentRecordCreated is non-null here because checkInputs rejects a missing date. A date at
     * the epoch gives getTime() 0, which setCreatedDate stores as the empty default.
     */
    private void writeTCData() {
        TCCMPStorage.saveConsentString(appContext, consentString);
        TCCMPStorage.setPublisherCC(appContext, publisherCC);
        TCCMPStorage.setCMPSDKVersion(appContext, cmpVersion);
        TCCMPStorage.setPolicyVersion(appContext, tcfPolicyVersion);
        TCCMPStorage.setCreatedDate(appContext, this.consentRecordCreated.getTime());
    }

    /**
     * Must equal the number of bits build writes, including what each entry's appendTo adds, or
     * the buffer is too small or ends in extra bytes. Example with both sections as bitfields, max
     * vendor ids 20 and 10, and no restrictions: 230+20 = 250, plus 17+10 = 277, plus 12 = 289.
     */
    private int getBitBufferSizeInBits() {
        int bitBufferSizeInBits;
        if (VendorConsentSectionEncodingType == 1) {
            int rangeEntrySectionSize = 0;
            for (RangeEntryV2 entry : vendorConsentSectionRangeEntries) {
                rangeEntrySectionSize += entry.size();
            }

            // 242 is the 230 fixed bits plus the 12-bit range count.
            bitBufferSizeInBits = 242 + rangeEntrySectionSize;
        } else {
            bitBufferSizeInBits = 230 + vendorConsentSectionMaxVendorId;
        }

        // 17 is the 16-bit max vendor id plus the 1-bit encoding type. 29 adds the 12-bit range
        // count.
        if (vendorLegitimateInterestSectionEncodingType == 1) {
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

        // The 12-bit restriction count is always present, even with no entries.
        PRSEntrySectionSize += 12;
        bitBufferSizeInBits += PRSEntrySectionSize;

        return bitBufferSizeInBits;
    }


    /**
     * Range entry lists are required only when their encoding type is 1. Publisher restrictions
     * are checked against the consent section's maximum vendor id, not the legitimate interest
     * one.
     */
    private void checkInputs() {
        if (this.consentRecordCreated == null)
            throw new CoreStringBuildException("consentRecordCreated must be set");

        if (this.consentRecordLastUpdated == null)
            throw new CoreStringBuildException("consentRecordLastUpdated must be set");

        if (this.consentLanguage == null)
            throw new CoreStringBuildException("consentLanguage must be set");

        if (vendorListVersion <= 0)
            throw new CoreStringBuildException("Invalid value for vendorListVersion:" + vendorListVersion);

        if (this.publisherCC == null)
            throw new CoreStringBuildException("publisherCC is required");

        if (this.VendorConsentSectionEncodingType == 1){
            if (this.vendorConsentSectionRangeEntries == null)
                throw new CoreStringBuildException("vendorConsentSectionRangeEntries entries must be set");

            for (RangeEntryV2 entry : vendorConsentSectionRangeEntries) {
                if (!entry.valid(vendorConsentSectionMaxVendorId))
                    throw new CoreStringBuildException("Invalid range entries found in vendorConsentSectionRangeEntries");
            }
        }

        if (this.vendorLegitimateInterestSectionEncodingType == 1) {
            if (this.vendorLegitimateInterestSectionEntries == null)
                throw new CoreStringBuildException("vendorLegitimateInterestSectionEntries must be set");

            for (RangeEntryV2 entry : vendorLegitimateInterestSectionEntries) {
                if (!entry.valid(vendorLegitimateInterestSectionMaxVendorId))
                    throw new CoreStringBuildException("Invalid range entries found in vendorLegitimateInterestSectionEntries");
            }
        }

        for (PubRestrictionEntry entry : pubRestrictionEntries){
            if (!entry.valid(vendorConsentSectionMaxVendorId))
                throw new CoreStringBuildException("Invalid PubRestricionEntry found in pubRestrictionEntries");
        }
    }

}
