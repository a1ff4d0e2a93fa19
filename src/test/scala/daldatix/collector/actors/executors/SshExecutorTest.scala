package daldatix.collector.actors.executors

import java.security.KeyPairGenerator
import java.util.Base64

import com.daldatix.collector.clients.{SshCredentials, SshKeyCredentials, SshUsernamePasswordCredentials}
import com.daldatix.device.DeviceInfo
import daldatix.collector.{ActorTesting, ClientConnectionFailure, GenericFailure}
import daldatix.collector.actors.CommandProcessing.OperationRequest
import daldatix.collector.actors.messages.{OperationFailResponse, OperationSuccessResponse}
import daldatix.collector.clients.SshConfiguration
import daldatix.collector.commands.remote.SshOperation
import org.apache.sshd.common.config.keys.KeyUtils
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ProcessShellCommandFactory
import org.junit.Assert._
import org.junit.{After, Test}

import scala.concurrent.duration._

class SshExecutorTest extends ActorTesting {
  val keys = KeyPairGenerator.getInstance("RSA").generateKeyPair()
  val server = SshServer.setUpDefaultServer()
  server.setHost("127.0.0.1")
  server.setPort(0)
  server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider())
  server.setPasswordAuthenticator((user, password, _) => user == "admin" && password == "pw")
  server.setPublickeyAuthenticator((_, key, _) => KeyUtils.compareKeys(key, keys.getPublic))
  server.setCommandFactory(ProcessShellCommandFactory.INSTANCE)
  server.start()

  @After def stopServer(): Unit = server.stop(true)

  def executorOf(credentials: List[SshCredentials], commandTimeout: Long = 5000, concurrencyLevel: Int = 2) = {
    val config = SshConfiguration(3000, commandTimeout, server.getPort, concurrencyLevel, 1.minute, 1.second, 0, 100.millis, 5.seconds)
    system.actorOf(SshExecutor.props(DeviceInfo("d1", "127.0.0.1", "device one"), credentials, config))
  }

  def run(credentials: List[SshCredentials], command: String, commandTimeout: Long = 5000): Any =
    request(executorOf(credentials, commandTimeout), OperationRequest("ssh", SshOperation(command), Map("v" -> "x"), Map()))

  @Test def runsEachCommandLineWithTheFirstWorkingPassword(): Unit = {
    val passwords = List(SshUsernamePasswordCredentials("admin", "bad"), SshUsernamePasswordCredentials("admin", "pw"))
    assertEquals(OperationSuccessResponse("ssh", "one\n\nadmin x\n", Map("v" -> "x")),
      run(passwords, "echo one\r\n\n  echo ${credentials.username} ${v} "))
  }

  @Test def authenticatesWithKeysAndReportsFailures(): Unit = {
    val pem = s"-----BEGIN PRIVATE KEY-----\n${Base64.getMimeEncoder.encodeToString(keys.getPrivate.getEncoded)}\n-----END PRIVATE KEY-----\n"
    assertEquals(OperationSuccessResponse("ssh", "admin\n", Map("v" -> "x")),
      run(List(SshKeyCredentials("admin", pem, "")), "echo ${credentials.username}"))
    run(List(SshUsernamePasswordCredentials("admin", "pw")), "sleep 3", 500) match {
      case OperationFailResponse("ssh", f: GenericFailure, _) => assertTrue(f.getMessage, f.getMessage.contains("within 500 ms"))
    }
    run(List(SshUsernamePasswordCredentials("admin", "bad")), "echo x") match {
      case OperationFailResponse("ssh", f, _) => assertEquals(classOf[ClientConnectionFailure], f.getClass)
    }
  }

  @Test def givesItsClientBackAfterAFailedOrAnEmptyCommand(): Unit = {
    val executor = executorOf(List(SshUsernamePasswordCredentials("admin", "pw")), 2000, concurrencyLevel = 1)
    def run(command: String) = request(executor, OperationRequest("ssh", SshOperation(command), Map(), Map()))
    assertEquals(classOf[OperationFailResponse[_]], run("sleep 4").getClass)
    assertEquals(OperationSuccessResponse("ssh", "", Map()), run("  "))
    assertEquals(OperationSuccessResponse("ssh", "x\n", Map()), run("echo x"))
  }
}
