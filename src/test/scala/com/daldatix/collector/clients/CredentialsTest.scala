/*
 * Checks that every credential kind round-trips through encryption with a SymmetricEncryption key,
 * and that decryption with a key from another passphrase fails.
 */
package com.daldatix.collector.clients

import com.daldatix.crypto.SymmetricEncryption
import org.junit.Assert._
import org.junit.Test

import scala.util.Try

class CredentialsTest {
  @Test def encryptedAndDecryptedEveryKind(): Unit = {
    val key = new SymmetricEncryption("collector-secret")
    val all = Seq(SshUsernamePasswordCredentials("u", "p"), SshKeyCredentials("u", "k", "pp"), SnmpV1Credentials("c1"),
      SnmpV2cCredentials("c2"), SnmpV3Credentials("n", "SHA", "a", "AES", "p"), ApiKey("key"),
      HttpBasicAuthentication("u", "p"), PrivilegedPasswordCredentials("p"))
    for (plain <- all) {
      val encrypted = plain.encrypted(key)
      assertNotEquals(plain, encrypted)
      assertEquals(plain, encrypted.decrypted(key))
      // A second key built from the same passphrase also decrypts, so decryption depends on the
      // passphrase and not on the key instance.
      assertEquals(plain, encrypted.decrypted(new SymmetricEncryption("collector-secret")))
      assertTrue(Try(encrypted.decrypted(new SymmetricEncryption("other"))).isFailure)
    }
    val ssh = SshUsernamePasswordCredentials("u", "p").encrypted(key).asInstanceOf[SshUsernamePasswordCredentials]
    // The username stays readable after encryption.
    assertEquals("u", ssh.username)
  }
}
