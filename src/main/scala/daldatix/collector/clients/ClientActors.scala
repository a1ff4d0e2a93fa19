/*
 * Picks the client actor that should run a remote operation and stops all registered client
 * actors. CollectorClientActors keeps a map from connection type to an optional actor. SSH and
 * SNMP operations, hardcoded interrogations included, are routed by their kind, while HTTP ones
 * are routed by their protocol string.
 */
package daldatix.collector.clients

import akka.actor.{ActorRef, ActorRefFactory, ActorSystem}
import com.daldatix.device.ConnectionType
import com.daldatix.device.ConnectionType.{HttpConnection, HttpsConnection, SnmpConnection, SshConnection}
import daldatix.collector.commands.hardcoded.{HardcodedHttpCommandsFactory, HardcodedSnmpCommandsFactory, HardcodedSshCommandsFactory}
import daldatix.collector.commands.remote.{HttpOperation, RemoteOperation, SnmpScalarOperation, SnmpTableOperation, SshOperation}

trait ClientActors {
  def clientActor(remote: RemoteOperation)(implicit system: ActorSystem): Option[ActorRef]
  def stopAll(actorRefFactory: ActorRefFactory): Unit
}

case class CollectorClientActors(clientActors: Map[ConnectionType, Option[ActorRef]]) extends ClientActors {
  /**
   * A missing key and a None value both give None. An HTTP operation whose protocol is exactly
   * neither "http" nor "https" (for example "HTTP") matches no case and throws MatchError.
   */
  override def clientActor(remote: RemoteOperation)(implicit system: ActorSystem): Option[ActorRef] = remote match {
    case op: SshOperation => clientActors.getOrElse(SshConnection, None)
    case op: SnmpScalarOperation => clientActors.getOrElse(SnmpConnection, None)
    case op: SnmpTableOperation => clientActors.getOrElse(SnmpConnection, None)
    case op: HttpOperation if op.protocol == "http" => clientActors.getOrElse(HttpConnection, None)
    case op: HttpOperation if op.protocol == "https" => clientActors.getOrElse(HttpsConnection, None)
    case HardcodedSshCommandsFactory.SshInterrogationOperation => clientActors.getOrElse(SshConnection, None)
    case HardcodedSnmpCommandsFactory.SnmpInterrogationOperation => clientActors.getOrElse(SnmpConnection, None)
    case op: HardcodedHttpCommandsFactory.HttpInterrogationOperation if op.protocol == "http" => clientActors.getOrElse(HttpConnection, None)
    case op: HardcodedHttpCommandsFactory.HttpInterrogationOperation if op.protocol == "https" => clientActors.getOrElse(HttpsConnection, None)
  }

  override def stopAll(actorRefFactory: ActorRefFactory): Unit = {
    // flatten drops the None entries, so only actors that exist are stopped through the given
    // factory.
    clientActors.values.flatten.foreach(actorRefFactory.stop)
  }
}

object CollectorClientActors {
  /**
   * With no entries, clientActor yields None for every routed operation and stopAll stops nothing.
   */
  def empty = new CollectorClientActors(Map.empty)
}
