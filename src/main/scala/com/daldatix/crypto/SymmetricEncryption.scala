package com.daldatix.crypto

import java.nio.charset.StandardCharsets.UTF_8
import java.security.SecureRandom
import java.util.Base64

import javax.crypto.spec.{GCMParameterSpec, PBEKeySpec, SecretKeySpec}
import javax.crypto.{Cipher, SecretKeyFactory}

/**
 * AES/GCM encryption of text with a key derived from a secret (PBKDF2 with HMAC-SHA256), so only
 * a holder of the same secret and salt can decrypt. Each encryption takes a fresh random IV,
 * carried in front of the cipher text; encrypting a value twice gives two different texts.
 */
class SymmetricEncryption(secret: String, salt: String = SymmetricEncryption.DefaultSalt) {
  import SymmetricEncryption._

  private val key = {
    val spec = new PBEKeySpec(secret.toCharArray, salt.getBytes(UTF_8), Iterations, KeyBits)
    new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded, "AES")
  }

  /**
   * Base64 of IV followed by cipher text and tag.
   */
  def encryptToBase64(plain: String): String = {
    val iv = new Array[Byte](IvBytes)
    random.nextBytes(iv)
    val cipher = Cipher.getInstance(Transformation)
    cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TagBits, iv))
    Base64.getEncoder.encodeToString(iv ++ cipher.doFinal(plain.getBytes(UTF_8)))
  }

  /**
   * Inverse of encryptToBase64. Throws (AEADBadTagException) when the text was not made with this
   * key or was altered, and IllegalArgumentException when it isn't Base64.
   */
  def decryptBase64(encrypted: String): String = {
    val bytes = Base64.getDecoder.decode(encrypted)
    val cipher = Cipher.getInstance(Transformation)
    cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TagBits, bytes, 0, IvBytes))
    new String(cipher.doFinal(bytes, IvBytes, bytes.length - IvBytes), UTF_8)
  }
}

object SymmetricEncryption {
  private val Transformation = "AES/GCM/NoPadding"
  private val IvBytes = 12
  private val TagBits = 128
  private val KeyBits = 256
  private val Iterations = 65536
  private val DefaultSalt = "daldatix-credentials"
  private lazy val random = new SecureRandom()
}
