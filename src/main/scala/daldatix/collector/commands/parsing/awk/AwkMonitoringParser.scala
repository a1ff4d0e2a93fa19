package daldatix.collector.commands.parsing.awk

import daldatix.collector.commands.parsing.{MonitoringParser, MonitoringParserResult}

import scala.util.Try

/**
 * Runs AWK code on the output of a remote operation; the code adds metrics, at the time given to `parse`, and
 * writes dynamic variables.
 */
class AwkMonitoringParser(awk: CompiledAwk) extends MonitoringParser[String] {

  override def parse(data: String, time: Long, dynamicVariables: Map[String, String]): Try[MonitoringParserResult] =
    awk.run(data, AwkInterrogationParser.toAwkVariables(dynamicVariables), time)
      .map(run => MonitoringParserResult(run.metrics.toSet, run.dynamicVariables.toMap))

  override def parsedVariablesKeys: Set[String] = awk.writtenDynamicVariables
}
