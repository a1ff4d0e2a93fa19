package daldatix.collector.commands

import daldatix.collector.commands.CollectorCommandType.CollectorCommandType

import scala.concurrent.duration.FiniteDuration

sealed trait CollectorCommandMetadata {
  def name: String

  /**
   * Tells which of the two metadata kinds this is.
   */
  def commandType: CollectorCommandType
}

case class CollectorInterrogationCommandMetadata(name: String, description: String, requirement: TagsRequirement) extends CollectorCommandMetadata {
  override def commandType: CollectorCommandType = CollectorCommandType.Interrogation
}

/**
 * @param interval        how often the command runs; None when the command doesn't set it
 * @param resourceCommand whether the command's metrics include resource data
 */
case class CollectorMonitoringCommandMetadata(
  name: String,
  description: String,
  requirement: TagsRequirement,
  interval: Option[FiniteDuration],
  resourceCommand: Boolean) extends CollectorCommandMetadata {
  override def commandType: CollectorCommandType = CollectorCommandType.Monitoring
}
