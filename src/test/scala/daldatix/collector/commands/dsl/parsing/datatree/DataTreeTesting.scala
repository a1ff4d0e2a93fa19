/*
 * Shared helpers for the data-tree parser tests. A DSL body is wrapped in a one-step command,
 * compiled, and its parser is run with fixed inputs.
 */
package daldatix.collector.commands.dsl.parsing.datatree

import daldatix.collector.commands.dsl.CollectorCommandDslCompilerFactory
import daldatix.collector.commands.parsing.{CollectorParser, CollectorParserResult}
import org.junit.Assert.assertTrue

import scala.util.Try

/**
 * Compiles one-step commands as callers do and runs the step's parser.
 */
object DataTreeTesting {
  /**
   * The remote defaults to SSH with a dummy command. SNMP tests pass their own section so the
   * parser's input type fits.
   */
  def parser(kind: String, dsl: String, monitoring: Boolean = true, remote: String = "SSH\nshow"): Try[CollectorParser[Any]] =
    new CollectorCommandDslCompilerFactory(10).createFullCompiler()
      .compile(s"#! META\nname: t\ndescription: d\ntype: ${if (monitoring) "monitoring" else "interrogation"}\n#! REMOTE::$remote\n#! PARSER::$kind\n$dsl")
      .map(_.steps.head.parser.asInstanceOf[CollectorParser[Any]])

  def parse(kind: String, dsl: String, data: Any, monitoring: Boolean = true, remote: String = "SSH\nshow"): Try[CollectorParserResult] =
    // Every parse uses timestamp 7 and no dynamic variables, so expected metrics carry 7L.
    parser(kind, dsl, monitoring, remote).flatMap(_.parse(data, 7L, Map()))

  def assertFails(messageStart: String, result: Try[_]): Unit = {
    // A success is turned into a "no failure" message that shows the result, so the assertion
    // reports what was produced.
    val message = result.failed.map(_.getMessage).getOrElse(s"no failure: $result")
    assertTrue(message, message.startsWith(messageStart))
  }
}
