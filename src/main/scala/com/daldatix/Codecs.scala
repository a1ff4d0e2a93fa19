package com.daldatix

/**
 * Encodings of raw bytes as text.
 */
object Codecs {
  private val HexDigits = "0123456789abcdef".toCharArray

  /**
   * Two lower-case hex digits a byte, high nibble first: Array(0x0f, 0xa0) gives "0fa0".
   */
  def toHexString(bytes: Array[Byte]): String = {
    val chars = new Array[Char](bytes.length * 2)
    for (i <- bytes.indices) {
      chars(2 * i) = HexDigits((bytes(i) >> 4) & 0xf)
      chars(2 * i + 1) = HexDigits(bytes(i) & 0xf)
    }
    new String(chars)
  }
}
