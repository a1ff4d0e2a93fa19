package daldatix.collector.commands

import daldatix.collector.commands.parsing.{CollectorParser, InterrogationParser, MonitoringParser}
import daldatix.collector.commands.remote.RemoteOperation

/**
 * One step of a command: a remote operation and the parser of its output, whose type is A.
 */
trait CollectorCommandStep[A] {
  def remote: RemoteOperation

  def parser: CollectorParser[A]
}

case class CollectorInterrogationCommandStep[A](remote: RemoteOperation, parser: InterrogationParser[A]) extends CollectorCommandStep[A]

case class CollectorMonitoringCommandStep[A](remote: RemoteOperation, parser: MonitoringParser[A]) extends CollectorCommandStep[A]
