package daldatix.collector.commands.dsl.parsing

import daldatix.collector.commands.parsing.{InterrogationParser, MonitoringParser}

import scala.reflect.runtime.universe.TypeTag
import scala.util.Try

/**
 * Compiles the DSL of one parser kind (the body of a `#! PARSER::<name>` section) into a parser of
 * the remote operation's output, whose type is A.
 */
trait CollectorParserDslCompiler[A] {

  /**
   * @param precedingDynamicVariables keys of the dynamic variables the step before produces
   */
  def compileMonitoringParser(commandName: String, dsl: String, precedingDynamicVariables: Set[String]): Try[MonitoringParser[A]]

  def compileInterrogationParser(commandName: String, dsl: String, precedingDynamicVariables: Set[String]): Try[InterrogationParser[A]]

  /**
   * Carries A's type at runtime, so the command compiler can match it with a remote operation's output.
   */
  def inputType: TypeTag[A]
}
