/*
 * Decodes hand-made consent strings into Bits and checks the CMP id field and the version that
 * ByteBufferBackedVendorConsent reports. It also checks that two consents built from equal bytes
 * are equal and hash alike, while a one-field difference makes them unequal.
 */
package com.iab.gdpr.consent.implementation.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.iab.gdpr.Bits;
import com.iab.gdpr.CSConstants;

import java.util.Base64;

import org.junit.Test;

public class ByteBufferBackedVendorConsentTest {

  // Encoded by hand: version 2 in bits 0-5 and CMP id 90 (91 in the other) in bits 78-89.
  private static final String CMP_90 = "CAAAAAAAAAAAABaA";
  private static final String CMP_91 = "CAAAAAAAAAAAABbA";

  private static Bits read(String consentString) {
    // Uses the URL-safe Base64 alphabet, which is the one TC strings are written in.
    return new Bits(Base64.getUrlDecoder().decode(consentString));
  }

  @Test
  public void readsAConsentStringBackAndComparesByItsBytes() {
    Bits bits = read(CMP_90);
    assertEquals(90, bits.getInt(CSConstants.CMP_ID_OFFSET, CSConstants.CMP_ID_SIZE));

    ByteBufferBackedVendorConsent consent = new ByteBufferBackedVendorConsent(bits);
    assertEquals(2, consent.getVersion());

    ByteBufferBackedVendorConsent same = new ByteBufferBackedVendorConsent(read(CMP_90));
    assertEquals(consent, same);
    assertEquals(consent.hashCode(), same.hashCode());
    // Only the CMP id differs, and that is enough to make the consents unequal.
    assertNotEquals(consent, new ByteBufferBackedVendorConsent(read(CMP_91)));
  }
}
