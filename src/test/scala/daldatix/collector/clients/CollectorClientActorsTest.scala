package daldatix.collector.clients

import akka.actor.Props
import com.daldatix.device.ConnectionType._
import daldatix.collector.ActorTesting
import daldatix.collector.commands.hardcoded.{HardcodedHttpCommandsFactory, HardcodedSshCommandsFactory}
import daldatix.collector.commands.remote.{HttpOperation, SnmpTableOperation, SshOperation}
import org.junit.Assert._
import org.junit.Test

class CollectorClientActorsTest extends ActorTesting {

  @Test def routesOperationsByKindAndProtocol(): Unit = {
    val Seq(ssh, http, https) = Seq("ssh", "http", "https").map(system.actorOf(Props.empty, _))
    val actors = CollectorClientActors(Map(SshConnection -> Some(ssh), HttpConnection -> Some(http), HttpsConnection -> Some(https), SnmpConnection -> None))
    assertEquals(Some(ssh), actors.clientActor(SshOperation("ls")))
    assertEquals(Some(ssh), actors.clientActor(HardcodedSshCommandsFactory.SshInterrogationOperation))
    assertEquals(Some(http), actors.clientActor(HttpOperation("/", "http")))
    assertEquals(Some(https), actors.clientActor(HttpOperation("/", "https")))
    assertEquals(Some(https), actors.clientActor(HardcodedHttpCommandsFactory.HttpInterrogationOperation("https")))
    assertEquals(None, actors.clientActor(SnmpTableOperation("1.3.6.1")))
    assertEquals(None, CollectorClientActors.empty.clientActor(SshOperation("ls")))
  }
}
