/*
 * Wraps the byte array it is given and returns that same array from toByteArray, so every write
 * changes it. Writers chain setInt calls through the returned offset, and getInt and
 * getBinaryString read the fields back.
 */
package com.iab.gdpr;

import java.util.Date;

/**
 * Bit buffer over a byte array in TC string order: bit 0 is the most significant bit of byte 0,
 * and every field is written most significant bit first.
 */
public class Bits {

  private final byte[] bytes;

  public Bits(byte[] bytes) {
    this.bytes = bytes;
  }

  private boolean getBit(int index) {
    // Index 10 selects byte 1 and mask 0x20, the third bit from the top.
    return (bytes[index / 8] & (0x80 >>> (index % 8))) != 0;
  }

  public void setBit(int index) {
    bytes[index / 8] |= (0x80 >>> (index % 8));
  }

  public void unsetBit(int index) {
    bytes[index / 8] &= ~(0x80 >>> (index % 8));
  }

  public int getInt(int startInclusive, int size) {
    int value = 0;
    for (int i = 0; i < size; i++) {
      // Bits beyond the low 32 are shifted out, so a wider field has to be read through
      // getBinaryString instead.
      value = (value << 1) | (getBit(startInclusive + i) ? 1 : 0);
    }
    return value;
  }

  /**
   * Returns the offset just after the field, so that writes can be chained.
   */
  public int setInt(int startInclusive, int size, int value) {
    return setLong(startInclusive, size, value);
  }

  private int setLong(int startInclusive, int size, long value) {
    for (int i = 0; i < size; i++) {
      // Bit size-1-i of the value lands at start+i, so size 3 and value 5 write 1, 0, 1.
      if (((value >>> (size - 1 - i)) & 1) == 1) {
        setBit(startInclusive + i);
      } else {
        unsetBit(startInclusive + i);
      }
    }
    return startInclusive + size;
  }

  public void setDateToEpochDeciseconds(int start, int size, Date date) {
    // 1600000000000 ms becomes 16000000000 deciseconds.
    setLong(start, size, date.getTime() / 100);
  }

  /**
   * Each letter takes 6 bits, 'A' being 0 and 'Z' 25.
   */
  public void setSixBitString(int start, int size, String value) {
    // "EN" with size 12 writes 4, then 13; a string shorter than size/6 letters throws from
    // charAt.
    for (int i = 0; i < size / 6; i++) {
      setInt(start + 6 * i, 6, value.charAt(i) - 'A');
    }
  }

  public String getBinaryString() {
    StringBuilder binary = new StringBuilder(bytes.length * 8);
    for (int i = 0; i < bytes.length * 8; i++) {
      binary.append(getBit(i) ? '1' : '0');
    }
    return binary.toString();
  }

  public byte[] toByteArray() {
    return bytes;
  }
}
