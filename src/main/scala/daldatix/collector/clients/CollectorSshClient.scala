package daldatix.collector.clients

import com.google.common.net.InetAddresses
import com.daldatix.collector.clients.SshCredentials
import com.daldatix.device.{ ConnectionType, DeviceInfo }
import com.daldatix.ssh._
import com.daldatix.time.TimeUtils
import com.typesafe.scalalogging.StrictLogging
import daldatix.collector._
import daldatix.collector.credentials.CredentialsAdapter

import scala.concurrent.ExecutionContext
import scala.concurrent.duration.FiniteDuration
import scala.util.control.NonFatal
import scala.util.{Failure, Success, Try}

case class SshConfiguration(
  clientTimeout: Long,
  commandTimeout: Long,
  sshPort: Int,
  concurrencyLevel: Int,
  maxOpenTime: FiniteDuration,
  graceOpenTime: FiniteDuration,
  retries: Long,
  sleepBetweenRetries: FiniteDuration,
  tcpTimeout: FiniteDuration)

/**
  * An implementation of a [[daldatix.collector.clients.CollectorClient]] for SSH protocol.
  *
  * @param device the device on which actions are performed
  * @param credentials a list of credentials to authenticate with
  * @param sshConfiguration see [[daldatix.collector.clients.SshConfiguration]]
  */
class CollectorSshClient(device: DeviceInfo, credentials: List[SshCredentials], sshConfiguration: SshConfiguration)
    extends CollectorClient[String] with StrictLogging {

  /**
   * Evaluated once on first use, and each credential tried opens and closes its own connection; a
   * failure is cached too, so this client never retries authentication.
   */
  lazy val workingCredentials: Try[SshCredentials] = findWorkingCredentials()
  /**
   * Opens a second connection with the credential found by workingCredentials; touching this value
   * also triggers the credential search.
   */
  lazy val connection: Try[SshConnectionManager] = connect()

  private def sshInfo(creds: List[SshCredentials]) = new SshConfig {
    override def getConnectionTimeout: Long = sshConfiguration.commandTimeout // uses command timeout here since this is the only timeout parameter that we use the connection object.
    override def getAllowedHostKeys: java.util.List[String] = new java.util.ArrayList[String]()
    // Guava parses only IP literals here and throws IllegalArgumentException for a hostname.
    override def getServerIp: java.net.InetAddress = InetAddresses.forString(device.ipAddress)
    override def getFileTransferProtocol: FileTransferProtocol = null
    override def getBaseSshPort: Integer = sshConfiguration.sshPort
    override def getCredentials: java.util.List[com.daldatix.ssh.utils.Credentials] = {
      import scala.collection.JavaConversions._
      CredentialsAdapter.adapt(creds)
    }

    // These are both actually only used as keys into a map, so we just base it on the device ID since it has to be unique.
    override def hashCode(): Int = device.deviceId.hashCode
    // hashCode depends only on the device ID, so every config for one device shares a hash
    // whatever its credentials.
    override def equals(obj: scala.Any): Boolean = obj match {
      case other: SshConfig =>
        getConnectionTimeout == other.getConnectionTimeout &&
          getAllowedHostKeys == other.getAllowedHostKeys &&
          getServerIp == other.getServerIp &&
          getBaseSshPort == other.getBaseSshPort &&
          getCredentials == other.getCredentials
      case _ => false
    }
  }

  /**
   * Credentials are tried in list order. Only SshAuthenticationFailureException moves on to the
   * next one; any other failure stops the search. An empty list fails at once.
   */
  private def findWorkingCredentials(creds: List[SshCredentials] = credentials): Try[SshCredentials] = {
    creds match {
      // The connection has failed, and we have no more credentials to try
      case Nil =>
        Failure(AuthenticationFailure(ConnectionType.SshConnection, GenericFailure("Can't find any working SSH credentials")))

      case cred :: credTail =>
        doAuthenticatedConnection(cred) match {
          // Ths specific failure suggests wrong credentials, so trying with other credentials
          case Failure(e: SshAuthenticationFailureException) => findWorkingCredentials(credTail)
          // Any other failure represents some other problem, and there's no point to keep trying
          case Failure(e) => Failure(CollectorSshClient.translateException(e))
          // The connection is successful, so we don't need it anymore, but we do return the tried credentials, to be used
          // by the actual flow.
          case Success(manager) =>
            // The probe connection is closed because connect() opens a fresh one with the same
            // credential.
            manager.cleanup()
            Success(cred)
        }
    }
  }

  private def doAuthenticatedConnection(cred: SshCredentials): Try[SshConnectionManager] = {
    val newConnection = new SshConnectionManager(
      sshInfo(List(cred)),
      sshConfiguration.concurrencyLevel,
      sshConfiguration.maxOpenTime.toMillis,
      sshConfiguration.graceOpenTime.toMillis,
      sshConfiguration.retries,
      sshConfiguration.sleepBetweenRetries.toMillis,
      null)
    // Set the default execution method.
    newConnection.setCommandExecutionMethod(CollectorSshClient.defaultExecutionMethod)
    // Exceptions from the connectivity check become a Failure, so the manager is returned only
    // after the check passes.
    Try(newConnection.checkConnectivity()).map(_ => newConnection)
  }

  private def connect(): Try[SshConnectionManager] = {
    workingCredentials match {
      // The failure is passed on as is, since findWorkingCredentials has already translated it.
      case Failure(failure) => Failure(failure)
      case Success(cred) => doAuthenticatedConnection(cred)
    }
  }

  private def getClient: Try[SshClient] = {
    val acquisitionTime = System.currentTimeMillis()
    // The deadline is fixed before any waiting. With clientTimeout 5000 it polls about once a
    // second, at roughly 0, 1, 2, 3 and 4 s, then gives up.
    val endTime = acquisitionTime + sshConfiguration.clientTimeout
    Try {
      if (connection.isSuccess) {
        // A recursive method which will keep waiting for a command execution client until either one is available,
        //  or the client timeout has been reached
        def tryGetClient: Option[SshClient] = {
          // Checked before each attempt, so a zero or negative clientTimeout fails without asking
          // the manager for a client.
          if (System.currentTimeMillis() >= endTime) {
            return None
          }
          // A null result means no execution client is free yet.
          connection.get.getClient(SshConnectionManager.SshAction.EXECUTE_COMMAND) match {
            case c if c != null => Some(c)
            case _ =>
              logger.debug(s"waiting to get ssh connection for command execution. Total wait so far: ${System.currentTimeMillis() - acquisitionTime} ms.")
              TimeUtils.safeSleep(1000L)
              tryGetClient
          }
        }

        tryGetClient match {
          case Some(client) => client
          case None => throw GenericFailure(s"Can't get SSH client for ${sshConfiguration.clientTimeout} milliseconds")
        }
      } else {
        throw GenericFailure("There is no SSH connection")
      }
    }
  }

  private def executeCommand(client: SshClient, command: String)(implicit ec: ExecutionContext): String = {
    logger.debug(s"${device.fullName}: Running SSH commmand: $command")

    client.doCommand(command, sshConfiguration.commandTimeout).getCommandResponse()
  }

  /**
    * Execute a command using this SSH client.
    */
  override def execute(command: String)(implicit ec: ExecutionContext): Try[String] = {
    // first let's split all the commands
    val commands = command.split("\r?\n").map(_.trim).filterNot(_.isEmpty)

    connection match {
      case Failure(e) => Failure(GenericFailure(
        "could not acquire SSH connection reason: " + e.getMessage + " ", Some(e.getCause)))
      case Success(sshManager) =>
        getClient.map { client =>
          // Commands run one after another on the same client, and their outputs are joined with
          // newlines. For example, "a\r\n\n b " runs "a" and "b". With no commands, a client is
          // still acquired and the result is "". The client goes back to the manager however the
          // commands end.
          try commands.toList.map(command => executeCommand(client, command)).mkString("\n")
          finally sshManager.returnClient(client)
        }
    }
  }

  /**
   * This forces the lazy connection, including the credential search, if it has not run yet.
   */
  def isConnected: Boolean = connection.isSuccess

  /**
   * If connection has never been evaluated, this evaluates it first and so connects before
   * cleaning up.
   */
  def disconnect(): Unit = {
    connection.foreach { sshConnection =>
      sshConnection.cleanup()
    }
  }

}

object SshConfig {
  val SSH_CONNECTION_TIMEOUT = "SSH_Connection_Timeout"
  val SSH_PORT = "SSH_Port"
  val DEFAULT_SSH_CLIENT_CONNECTION_TIMEOUT = "collector.clients.ssh.get-client-timeout"
  val DEFAULT_SSH_CONNECTION_TIMEOUT = "collector.clients.ssh.default-timeout"
  val DEFAULT_SSH_PORT = 22
}

object CollectorSshClient {

  /**
   * One instance is shared by every client.
   */
  private val defaultExecutionMethod = new DefaultExecutionMethod()

  /**
    * Translate exceptions from the underlying SSH framework to a [[daldatix.collector.CollectorFailure]].
    */
  def translateException: PartialFunction[Throwable, CollectorFailure] = {

    // Authentication failures
    case e @ (_: SshAuthenticationFailureException | _: SshNoCredentialsException)  =>
      AuthenticationFailure(ConnectionType.SshConnection, e)

    // Connectivity failures
    case e @ (_: SshClientOpenConnectionException | _: SshConnectionTimeoutException | _:
        CommandExecutionChannelOpenException | _: CommandExecutionIOException) =>

      ClientConnectionFailure(ConnectionType.SshConnection, e)

    // Timeout
    case e: CommandExecutionTimeoutException =>
      TimeoutFailure(ConnectionType.SshConnection, e)

    // Generic fallback failure
    case NonFatal(e) =>
      // Catches every other non-fatal throwable. Fatal errors fall outside this partial function's
      // domain.
      GenericFailure(s"Failed to execute SSH operation, message: ${e.getMessage}", Some(e))
  }

}
