// Stands in for the SSH library the collector was written against (com.daldatix.ssh, not served);
// connections, authentication and sessions are handed on to Apache MINA sshd-core's client.
package com.daldatix.ssh

import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets

import com.daldatix.ssh.utils.{Credentials, SshKeyCredentials, UsernamePasswordCredentials}
import org.apache.sshd.client.keyverifier.ServerKeyVerifier
import org.apache.sshd.client.session.ClientSession
import org.apache.sshd.common.{NamedResource, SshConstants, SshException}
import org.apache.sshd.common.config.keys.{FilePasswordProvider, KeyUtils}
import org.apache.sshd.common.util.security.SecurityUtils

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.util.control.NonFatal

/**
 * Keeps one authenticated session to the server of `config` and lends execution clients on it.
 *
 * @param concurrency         how many clients may be lent at once
 * @param maxOpenTime         milliseconds a client is expected to stay lent; after this and `graceOpenTime` more it
 *                            is taken back as if returned
 * @param retries             how many times opening a connection is tried again after it failed
 * @param sleepBetweenRetries milliseconds to wait before trying again
 * @param hostKeyVerifier     checks the server's host key; null accepts the keys the config allows
 */
class SshConnectionManager(config: SshConfig, concurrency: Int, maxOpenTime: Long, graceOpenTime: Long,
                           retries: Long, sleepBetweenRetries: Long, hostKeyVerifier: ServerKeyVerifier) {

  private val host = config.getServerIp.getHostAddress
  private val port: Int = config.getBaseSshPort
  private val timeout = config.getConnectionTimeout
  private var executionMethod: CommandExecutionMethod = new DefaultExecutionMethod
  private var client: org.apache.sshd.client.SshClient = _
  private var session: ClientSession = _
  private val lent = mutable.Map[SshClient, Long]()

  def setCommandExecutionMethod(method: CommandExecutionMethod): Unit = executionMethod = method

  /**
   * Connects and authenticates unless a session is open. On failure nothing is left open and the exception
   * tells why: [[SshNoCredentialsException]], [[SshAuthenticationFailureException]],
   * [[SshConnectionTimeoutException]] or [[SshClientOpenConnectionException]].
   */
  def checkConnectivity(): Unit = synchronized {
    if (session == null || !session.isOpen) {
      try session = openSession() catch {
        case NonFatal(e) =>
          cleanup()
          throw e
      }
    }
  }

  /**
   * Lends a client for `action`, connecting again if the session was lost; null when `concurrency` clients are
   * lent already.
   */
  def getClient(action: SshConnectionManager.SshAction.Value): SshClient = synchronized {
    val now = System.currentTimeMillis()
    lent --= lent.collect { case (c, since) if now - since > maxOpenTime + graceOpenTime => c }
    if (lent.size >= concurrency) null
    else {
      checkConnectivity()
      val lentClient = new SshClient(session, executionMethod)
      lent.put(lentClient, now)
      lentClient
    }
  }

  def returnClient(sshClient: SshClient): Unit = synchronized {
    lent -= sshClient
  }

  /**
   * Closes the session and stops the sshd client; a later check connects anew.
   */
  def cleanup(): Unit = synchronized {
    lent.clear()
    if (session != null) session.close(true)
    if (client != null) client.stop()
    session = null
    client = null
  }

  private def openSession(): ClientSession = {
    if (client == null) {
      client = org.apache.sshd.client.SshClient.setUpDefaultClient()
      client.setServerKeyVerifier(if (hostKeyVerifier != null) hostKeyVerifier else allowedKeysVerifier)
      client.start()
    }
    val credentials = config.getCredentials.asScala.toList
    if (credentials.isEmpty) throw new SshNoCredentialsException(s"No SSH credentials given for $host")

    def authenticateWith(creds: List[Credentials]): ClientSession = creds match {
      case Nil => throw new SshAuthenticationFailureException(s"$host refused every SSH credential given")
      case cred :: rest =>
        val newSession = connect(cred.username, retries)
        val authenticated = try authenticate(newSession, cred) catch {
          case NonFatal(e) =>
            newSession.close(true)
            throw e
        }
        if (authenticated) newSession
        else {
          newSession.close(true)
          authenticateWith(rest)
        }
    }

    authenticateWith(credentials)
  }

  private def connect(username: String, retriesLeft: Long): ClientSession = {
    try {
      val future = client.connect(username, host, port)
      if (!future.await(timeout)) {
        future.cancel()
        throw new SshConnectionTimeoutException(s"No SSH connection to $host:$port within $timeout ms")
      }
      future.verify().getSession
    } catch {
      case NonFatal(_) if retriesLeft > 0 =>
        Thread.sleep(sleepBetweenRetries)
        connect(username, retriesLeft - 1)
      case e: SshConnectionTimeoutException => throw e
      case NonFatal(e) => throw new SshClientOpenConnectionException(s"Failed to open an SSH connection to $host:$port", e)
    }
  }

  /**
   * False when the server refuses the credentials.
   */
  private def authenticate(newSession: ClientSession, credentials: Credentials): Boolean = {
    credentials match {
      case UsernamePasswordCredentials(_, password) => newSession.addPasswordIdentity(password)
      case SshKeyCredentials(_, key, passphrase) =>
        val keys = try SecurityUtils.loadKeyPairIdentities(newSession, NamedResource.ofName(s"${credentials.username}@$host"),
          new ByteArrayInputStream(key.getBytes(StandardCharsets.UTF_8)), FilePasswordProvider.of(passphrase)) catch {
          case NonFatal(e) => throw new SshAuthenticationFailureException(s"Unreadable SSH key of ${credentials.username}", e)
        }
        keys.asScala.foreach(newSession.addPublicKeyIdentity)
    }
    val future = newSession.auth()
    if (!future.await(timeout)) throw new SshConnectionTimeoutException(s"No SSH authentication answer from $host within $timeout ms")
    future.getException match {
      case null => future.isSuccess
      case e: SshException if e.getDisconnectCode == SshConstants.SSH2_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE => false
      case e => throw new SshClientOpenConnectionException(s"The SSH connection to $host failed while authenticating", e)
    }
  }

  private val allowedKeysVerifier: ServerKeyVerifier = (_, _, key) =>
    config.getAllowedHostKeys.isEmpty || config.getAllowedHostKeys.contains(KeyUtils.getFingerPrint(key))
}

object SshConnectionManager {

  /**
   * What a lent client is for.
   */
  object SshAction extends Enumeration {
    val EXECUTE_COMMAND = Value
  }
}
