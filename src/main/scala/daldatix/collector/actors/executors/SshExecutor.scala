/*
 * An Akka actor that runs SSH commands on one device and replies to each request with a success or
 * failure response. On each request it fills the command template with the request's variables,
 * its tags and the working credentials, then runs the command through the SSH client and times the
 * run. The client is created with the actor and disconnected in postStop.
 */
package daldatix.collector.actors.executors

import akka.actor.{ActorLogging, Props}
import akka.util.Timeout
import com.daldatix.collector.clients.{SshCredentials, SshKeyCredentials, SshUsernamePasswordCredentials}
import com.daldatix.device.{ConnectionType, DeviceInfo}
import com.daldatix.instrument.InstrumentedActor
import com.daldatix.instrument.measures.MetricMeasurer
import com.daldatix.utils.actors.UnhandledMessageListener
import daldatix.collector.actors.messages.{CommandExecutorResponse, OperationFailResponse, OperationSuccessResponse}
import daldatix.collector.actors.CommandProcessing
import daldatix.collector.{ClientConnectionFailure, GenericFailure}
import daldatix.collector.clients.{CollectorSshClient, SshConfiguration}
import daldatix.collector.commands.GlobalVariablesNames
import daldatix.collector.commands.remote.SshOperation
import daldatix.collector.helpers.StringHelper

import scala.concurrent.duration._
import scala.util.{Failure, Success, Try}

class SshExecutor(device: DeviceInfo, credentials: List[SshCredentials], sshConfiguration: SshConfiguration)(implicit val metricMeasurer: MetricMeasurer)
  extends InstrumentedActor with UnhandledMessageListener with ActorLogging {

  implicit val ec = context.dispatcher
  implicit val storeTimeout = Timeout(200 millis)
  var sshClient = new CollectorSshClient(device, credentials, sshConfiguration)

  @throws[Exception](classOf[Exception])
  override def postStop(): Unit = {
    sshClient.disconnect()
    super.postStop()
  }

  override def receive: Receive = {
    // The sender is captured now so the reply goes to the original requester.
    case CommandProcessing.OperationRequest(cmdName, sshOperation: SshOperation, vars, tags) =>
      val requester = sender()

      // If the client is not connected, the actor replies with a connection failure and starts no
      // timer.
      if (sshClient.isConnected) {
        val t = findTimer(s"ssh-operation:$cmdName").time()
        // On duplicate keys the later map wins, so credential values override tags, and tags
        // override request variables.
        val commandResult = resolveSshOperation(sshOperation, vars ++ tags ++ getCredentialsTags)
          .flatMap(op => sshClient.execute(op.command))

        val res = commandResult
          .map(cr => OperationSuccessResponse(cmdName, cr, vars): CommandExecutorResponse)
          .recover { case e => new OperationFailResponse(cmdName, GenericFailure(e.getMessage, Option(e.getCause)), vars) }

        // The timer is stopped just before the reply, so it covers substitution and execution.
        res.foreach(response => {
          t.stop()
          requester ! response
        })
      } else {
        val commandResult = ClientConnectionFailure(ConnectionType.SshConnection, new Exception("Creating SSH client failed."))
        requester ! OperationFailResponse(cmdName, commandResult, vars)
      }
  }

  /**
   * Returns an empty map when the client has no working credentials; otherwise it builds keys of
   * the form prefix.tag, such as the prefix followed by the username tag.
   */
  private def getCredentialsTags = {
    sshClient.workingCredentials match {
      case Failure(_) => Map[String, String]()
      case Success(creds) => {
        creds match {
          case credentials: SshUsernamePasswordCredentials => {
            Map(
              s"${GlobalVariablesNames.CREDENTIALS_PREFIX}.${GlobalVariablesNames.USERNAME_TAG}" -> credentials.username,
              s"${GlobalVariablesNames.CREDENTIALS_PREFIX}.${GlobalVariablesNames.PASSWORD_TAG}" -> credentials.password
            )
          }
          case credentials: SshKeyCredentials => {
            Map(
              s"${GlobalVariablesNames.CREDENTIALS_PREFIX}.${GlobalVariablesNames.USERNAME_TAG}" -> credentials.username,
              s"${GlobalVariablesNames.CREDENTIALS_PREFIX}.${GlobalVariablesNames.SSH_KEY_TAG}" -> credentials.key,
              s"${GlobalVariablesNames.CREDENTIALS_PREFIX}.${GlobalVariablesNames.PASSPHRASE_TAG}" -> credentials.passphrase
            )
          }
        }
      }
    }
  }

  /**
   * Any failure from StringHelper.format is returned as a Failure and never reaches the client.
   */
  private def resolveSshOperation(sshOperation: SshOperation, variables: Map[String, String]): Try[SshOperation] = {
    StringHelper.format(sshOperation.command, variables).map(commandWithVars => SshOperation(commandWithVars))
  }
}

object SshExecutor {
  /**
   * The actor runs on the akka.blocking-io-dispatcher, because execute returns a Try and so blocks
   * the actor's thread until the command ends.
   */
  def props(device: DeviceInfo, credentials: List[SshCredentials], sshConfiguration: SshConfiguration)(implicit metricMeasurer: MetricMeasurer): Props = Props(new SshExecutor(device, credentials, sshConfiguration)).withDispatcher("akka.blocking-io-dispatcher")

  def name = "ssh-executor"
}
