// Stands in for the SSH library the collector was written against (com.daldatix.ssh, not served);
// the work is handed on to Apache MINA sshd-core.
package com.daldatix.ssh

import java.net.InetAddress

import com.daldatix.ssh.utils.Credentials

/**
 * Where and how an [[SshConnectionManager]] connects.
 */
trait SshConfig {
  /**
   * Milliseconds allowed for connecting and for authenticating.
   */
  def getConnectionTimeout: Long

  /**
   * Fingerprints (as sshd's `KeyUtils.getFingerPrint` writes them) of the host keys accepted; empty accepts any key.
   */
  def getAllowedHostKeys: java.util.List[String]

  def getServerIp: InetAddress

  def getFileTransferProtocol: FileTransferProtocol

  def getBaseSshPort: Integer

  /**
   * Tried in order until one authenticates.
   */
  def getCredentials: java.util.List[Credentials]
}
