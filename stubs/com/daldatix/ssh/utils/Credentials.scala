// Stands in for the SSH library the collector was written against (com.daldatix.ssh, not served).
package com.daldatix.ssh.utils

/**
 * A way to authenticate as `username`.
 */
sealed trait Credentials {
  def username: String
}

case class UsernamePasswordCredentials(username: String, password: String) extends Credentials

/**
 * @param key the private key, in PEM or OpenSSH text form
 * @param passphrase the key's passphrase; empty when the key is not encrypted
 */
case class SshKeyCredentials(username: String, key: String, passphrase: String) extends Credentials
