/*
 * Adapts a CollectorAwkCompiler to the parser DSL compiler interface for String input. Monitoring
 * and interrogation parsers compile the same AWK text through one shared path and differ only in
 * the wrapper class built around the result. The names of dynamic variables from preceding steps
 * are wrapped as DynamicVariableKey values before compiling.
 */
package daldatix.collector.commands.dsl.parsing.awk

import daldatix.collector.commands.dsl.parsing.CollectorParserDslCompiler
import daldatix.collector.commands.parsing.awk.{AwkInterrogationParser, AwkMonitoringParser, CollectorAwkCompiler, DynamicVariableKey}
import daldatix.collector.commands.parsing.{InterrogationParser, MonitoringParser}

import scala.reflect.runtime.universe.{TypeTag, typeTag}
import scala.util.Try

class AwkParserDslCompiler(awkCompiler: CollectorAwkCompiler)
    extends CollectorParserDslCompiler[String] {

  override def compileMonitoringParser(commandName: String,
                                       dsl: String,
                                       precedingDynamicVariables: Set[String]): Try[MonitoringParser[String]] =
    // Only a successful compile is wrapped; a failed Try from the compiler is returned unchanged.
    compileAwk(commandName, dsl, precedingDynamicVariables).map { awk => new AwkMonitoringParser(awk) }
  
  override def compileInterrogationParser(commandName: String,
                                          dsl: String,
                                          precedingDynamicVariables: Set[String]): Try[InterrogationParser[String]] =
    compileAwk(commandName, dsl, precedingDynamicVariables).map { awk => new AwkInterrogationParser(awk) }
  
  /**
   * Lets callers check at runtime that these parsers consume String input.
   */
  override def inputType: TypeTag[String] = typeTag[String]
  
  private def compileAwk(commandName: String, dsl: String, precedingDynamicVariables: Set[String]) =
    awkCompiler.compile(commandName, dsl, precedingDynamicVariables.map(DynamicVariableKey))
}

object AwkParserDslCompiler {
  val PARSER_NAME = "AWK"
}
