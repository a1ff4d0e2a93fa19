package daldatix.collector.commands.parsing

import scala.util.Try

/**
 * Sealed, so only the parser traits in this file can extend it directly.
 */
sealed trait CollectorParser[A] {
  def parse(data: A, time: Long, dynamicVariables: Map[String, String]): Try[CollectorParserResult]

  /**
   * @return a set of the keys of dynamic variables that this parser can produce
   */
  def parsedVariablesKeys: Set[String]
}

/**
 * Parser that functions specifically for interrogations
 */
trait InterrogationParser[A] extends CollectorParser[A] {
  /**
   * Narrows the result type, so interrogation steps always get tags rather than metrics.
   */
  override def parse(data: A, time: Long, dynamicVariables: Map[String, String]): Try[InterrogationParserResult]
}

/**
 * Parser that functions specifically for monitoring
 */
trait MonitoringParser[A] extends CollectorParser[A] {
  override def parse(data: A, time: Long, dynamicVariables: Map[String, String]): Try[MonitoringParserResult]
}
