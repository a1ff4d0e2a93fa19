package daldatix.collector.commands.execution

import com.daldatix.metrics.Metric

/**
 * What running a command gives: tags for an interrogation, metrics for monitoring.
 */
trait CommandExecutionResult

case class InterrogationCommandExecutionResult(tags: Map[String, String]) extends CommandExecutionResult

case class MonitoringCommandExecutionResult(metrics: Set[Metric]) extends CommandExecutionResult
