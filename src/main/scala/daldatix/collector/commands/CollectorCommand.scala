package daldatix.collector.commands

/**
 * A compiled command: its metadata and the steps that run in order.
 */
sealed trait CollectorCommand {
  def metadata: CollectorCommandMetadata

  def steps: Seq[CollectorCommandStep[_]]
}

case class CollectorInterrogationCommand(metadata: CollectorInterrogationCommandMetadata, steps: Seq[CollectorInterrogationCommandStep[_]]) extends CollectorCommand

case class CollectorMonitoringCommand(metadata: CollectorMonitoringCommandMetadata, steps: Seq[CollectorMonitoringCommandStep[_]]) extends CollectorCommand
