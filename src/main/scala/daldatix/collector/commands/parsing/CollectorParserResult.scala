/*
 * Results a parser returns: interrogation results carry string tags, monitoring results carry
 * metrics, and both carry dynamic variables mapping each key to a set of values.
 */
package daldatix.collector.commands.parsing

import com.daldatix.metrics.Metric

sealed trait CollectorParserResult {
  def dynamicVariables: Map[String, Set[String]]
}

case class InterrogationParserResult
(
  tags: Map[String, String],
  override val dynamicVariables: Map[String, Set[String]]
  ) extends CollectorParserResult

case class MonitoringParserResult
(
  metrics: Set[Metric],
  override val dynamicVariables: Map[String, Set[String]]
  ) extends CollectorParserResult
