/*
 * Wraps a Bits buffer holding a consent bit string and reads its 6-bit version from bit 0.
 * Equality and hashing both use the buffer's byte array.
 */
package com.iab.gdpr.consent.implementation.v1;

import com.iab.gdpr.Bits;
import com.iab.gdpr.CSConstants;

import java.util.Arrays;

public class ByteBufferBackedVendorConsent {

  private final Bits bits;

  public ByteBufferBackedVendorConsent(Bits bits) {
    this.bits = bits;
  }

  public int getVersion() {
    return bits.getInt(CSConstants.VERSION_BIT_OFFSET, CSConstants.VERSION_BIT_SIZE);
  }

  public byte[] toByteArray() {
    return bits.toByteArray();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) { return true; }
    if (o == null || getClass() != o.getClass()) { return false; }
    ByteBufferBackedVendorConsent that = (ByteBufferBackedVendorConsent) o;
    // Two instances built from different Bits objects are equal whenever their bytes match element
    // by element.
    return Arrays.equals(this.bits.toByteArray(), that.bits.toByteArray());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(this.bits.toByteArray());
  }

}
