/*
 * Models stored login secrets for SSH, SNMP and HTTP access, plus a privileged password, as
 * immutable case classes under one sealed trait. Each class exposes a fixed type tag from the
 * companion constants and can produce a copy whose secret fields are run through encryptToBase64
 * or decryptBase64 of a SymmetricEncryption. Id and description always pass through unchanged, so
 * an encrypted copy keeps its identity. Nothing in a value records whether its fields are
 * currently encrypted, so callers must track that and pair each encrypted call with exactly one
 * decrypted call using a matching key.
 */
package com.daldatix.collector.clients

import com.daldatix.crypto.SymmetricEncryption

/**
 * Sealed, so every subtype is declared in this file and pattern matches over Credentials are
 * checked for exhaustiveness; id is None until a value has been assigned one, as the companion
 * apply overloads show.
 */
sealed trait Credentials extends Product {
  val id: Option[Long]

  /**
   * Backticks are needed because type is a Scala keyword; each implementation returns one of the
   * Credentials constants.
   */
  def `type`: String

  def description: String

  /**
   * Returns a new instance rather than mutating; applying it twice would encrypt already encoded
   * text again.
   */
  def encrypted(encrypter: SymmetricEncryption): Credentials

  def decrypted(decrypter: SymmetricEncryption): Credentials
}

object Credentials {

  /**
   * Tag strings returned by `type`; changing a value changes every tag that code outside this file
   * may compare against.
   */
  val SshUserPassword = "SSHUserPassword"
  val SshPublicKey = "SshPublicKey"
  val SNMPV1 = "SNMPV1"
  val SNMPV2c = "SNMPV2c"
  val SNMPV3 = "SNMPV3"
  val SimpleApiKey = "SimpleApiKey"
  val PrivilegedPassword = "PrivilegedPassword"
  val BasicAuthentication = "BasicAuthentication"
}

/**
 * Grouping traits let callers accept only one protocol family, for example SnmpCredentials for
 * SNMP polling.
 */
sealed trait SshCredentials extends Credentials

sealed trait SnmpCredentials extends Credentials

sealed trait HttpCredentials extends Credentials

case class SshUsernamePasswordCredentials(id: Option[Long], username: String, password: String, description: String) extends SshCredentials {
  override def `type`: String = Credentials.SshUserPassword

  /**
   * Only the password is encrypted; username stays readable in the encrypted copy.
   */
  override def encrypted(encrypter: SymmetricEncryption): SshCredentials = SshUsernamePasswordCredentials(id, username, encrypter.encryptToBase64(password), description)

  override def decrypted(decrypter: SymmetricEncryption): SshCredentials = SshUsernamePasswordCredentials(id, username, decrypter.decryptBase64(password), description)
}

object SshUsernamePasswordCredentials {
  /**
   * Convenience constructor for new, unsaved credentials: id is None and description defaults to
   * the empty string.
   */
  def apply(username: String, password: String, description: String = ""): SshUsernamePasswordCredentials =
    SshUsernamePasswordCredentials(None, username, password, description)
}

case class SshKeyCredentials(id: Option[Long], username: String, key: String, passphrase: String, description: String) extends SshCredentials {
  override def `type`: String = Credentials.SshPublicKey

  /**
   * Both key and passphrase are encrypted, so an empty passphrase still becomes a Base64
   * ciphertext rather than staying empty.
   */
  override def encrypted(encrypter: SymmetricEncryption) =
    SshKeyCredentials(id, username, encrypter.encryptToBase64(key), encrypter.encryptToBase64(passphrase), description)

  override def decrypted(decrypter: SymmetricEncryption) =
    SshKeyCredentials(id, username, decrypter.decryptBase64(key), decrypter.decryptBase64(passphrase), description)
}

object SshKeyCredentials {
  def apply(username: String, key: String, passphrase: String, description: String = ""): SshKeyCredentials =
    SshKeyCredentials(None, username, key, passphrase, description)
}

case class SnmpV1Credentials(id: Option[Long], readCommunity: String, description: String) extends SnmpCredentials {
  override def `type`: String = Credentials.SNMPV1

  /**
   * The read community string is the only secret and the only field transformed.
   */
  override def encrypted(encrypter: SymmetricEncryption): SnmpV1Credentials = {
    SnmpV1Credentials(id, encrypter.encryptToBase64(readCommunity), description)
  }

  override def decrypted(decrypter: SymmetricEncryption): SnmpV1Credentials = {
    SnmpV1Credentials(id, decrypter.decryptBase64(readCommunity), description)
  }
}

object SnmpV1Credentials {
  def apply(community: String, description: String = ""): SnmpV1Credentials = SnmpV1Credentials(None, community, description)
}

case class SnmpV2cCredentials(id: Option[Long], community: String, description: String) extends SnmpCredentials {
  override def `type`: String = Credentials.SNMPV2c

  override def encrypted(encrypter: SymmetricEncryption): SnmpV2cCredentials = {
    SnmpV2cCredentials(id, encrypter.encryptToBase64(community), description)
  }

  override def decrypted(decrypter: SymmetricEncryption): SnmpV2cCredentials = {
    SnmpV2cCredentials(id, decrypter.decryptBase64(community), description)
  }
}

object SnmpV2cCredentials {
  def apply(community: String, description: String = ""): SnmpV2cCredentials = SnmpV2cCredentials(None, community, description)
}

case class SnmpV3Credentials(id: Option[Long],
                             securityName: String,
                             authProtocol: String, authPassphrase: String,
                             privProtocol: String, privPassphrase: String,
                             description: String) extends SnmpCredentials {
  override def `type`: String = Credentials.SNMPV3

  /**
   * Unlike the other classes, every field except id and description is encrypted, including
   * securityName and both protocol names, so those must be decrypted before being read.
   */
  override def encrypted(encrypter: SymmetricEncryption): SnmpV3Credentials = {
    SnmpV3Credentials(id, encrypter.encryptToBase64(securityName),
      encrypter.encryptToBase64(authProtocol), encrypter.encryptToBase64(authPassphrase),
      encrypter.encryptToBase64(privProtocol), encrypter.encryptToBase64(privPassphrase), description)
  }

  override def decrypted(decrypter: SymmetricEncryption): SnmpV3Credentials = {
    SnmpV3Credentials(id, decrypter.decryptBase64(securityName),
      decrypter.decryptBase64(authProtocol), decrypter.decryptBase64(authPassphrase),
      decrypter.decryptBase64(privProtocol), decrypter.decryptBase64(privPassphrase), description)
  }
}

object SnmpV3Credentials {
  def apply(securityName: String, authProtocol: String, authPassphrase: String, privProtocol: String, privPassphrase: String, description: String = ""): SnmpV3Credentials =
    SnmpV3Credentials(None, securityName, authProtocol, authPassphrase, privProtocol, privPassphrase, description)
}

case class ApiKey(id: Option[Long], key: String, description: String) extends HttpCredentials {
  override def `type`: String = Credentials.SimpleApiKey

  /**
   * The key is encrypted as a whole; nothing in this class splits or validates it.
   */
  override def encrypted(encrypter: SymmetricEncryption): ApiKey = {
    ApiKey(id, encrypter.encryptToBase64(key), description)
  }

  override def decrypted(decrypter: SymmetricEncryption): ApiKey = {
    ApiKey(id, decrypter.decryptBase64(key), description)
  }
}

object ApiKey {
  def apply(key: String, description: String = ""): ApiKey = ApiKey(None, key, description)
}

case class HttpBasicAuthentication(id: Option[Long], username: String, password: String, description: String) extends HttpCredentials {
  override def `type`: String = Credentials.BasicAuthentication

  /**
   * The return type is widened to HttpCredentials, so a caller needing username or password must
   * match on HttpBasicAuthentication again.
   */
  override def encrypted(encrypter: SymmetricEncryption): HttpCredentials = {
    HttpBasicAuthentication(id, username, encrypter.encryptToBase64(password), description)
  }

  override def decrypted(decrypter: SymmetricEncryption): HttpCredentials = {
    HttpBasicAuthentication(id, username, decrypter.decryptBase64(password), description)
  }
}

object HttpBasicAuthentication {
  def apply(username: String, password: String, description: String = ""): HttpBasicAuthentication =
    HttpBasicAuthentication(None, username, password, description)

}

/**
 * Extends Credentials directly, so it belongs to none of the SSH, SNMP or HTTP groups and is
 * matched only as itself.
 */
case class PrivilegedPasswordCredentials(id: Option[Long], password: String, description: String) extends Credentials {
  override def `type`: String = Credentials.PrivilegedPassword

  override def encrypted(encrypter: SymmetricEncryption): PrivilegedPasswordCredentials = {
    PrivilegedPasswordCredentials(id, encrypter.encryptToBase64(password), description)
  }

  override def decrypted(decrypter: SymmetricEncryption): PrivilegedPasswordCredentials = {
    PrivilegedPasswordCredentials(id, decrypter.decryptBase64(password), description)
  }
}

object PrivilegedPasswordCredentials {
  /**
   * With one argument, description defaults to the empty string and id to None, the same as the
   * other companions.
   */
  def apply(password: String, description: String = ""): PrivilegedPasswordCredentials = PrivilegedPasswordCredentials(None, password, description)
}
