package daldatix.collector.commands.parsing.awk

import daldatix.collector.commands.parsing.{InterrogationParser, InterrogationParserResult}

import scala.util.Try

/**
 * Runs AWK code on the output of a remote operation; the code sets tags and writes dynamic variables.
 */
class AwkInterrogationParser(awk: CompiledAwk) extends InterrogationParser[String] {

  override def parse(data: String, time: Long, dynamicVariables: Map[String, String]): Try[InterrogationParserResult] =
    awk.run(data, AwkInterrogationParser.toAwkVariables(dynamicVariables), time)
      .map(run => InterrogationParserResult(run.tags.toMap, run.dynamicVariables.toMap))

  override def parsedVariablesKeys: Set[String] = awk.writtenDynamicVariables
}

object AwkInterrogationParser {
  /**
   * The dynamic variables a parser is given, as the code reads them: `dynamic("x")`.
   */
  private[awk] def toAwkVariables(dynamicVariables: Map[String, String]): Map[DaldatixAwkVariableKey, String] =
    dynamicVariables.map { case (name, value) => (DynamicVariableKey(name): DaldatixAwkVariableKey) -> value }
}
