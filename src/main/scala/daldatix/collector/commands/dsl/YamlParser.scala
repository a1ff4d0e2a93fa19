/*
 * Parses raw text into a moultingyaml value and reports malformed input as a Failure instead of
 * throwing.
 */
package daldatix.collector.commands.dsl

import daldatix.collector.GenericFailure
import net.jcazevedo.moultingyaml._

import scala.util.control.NonFatal
import scala.util.{Failure, Success, Try}

class YamlParser() {
  def parse(rawYaml: String): Try[YamlValue] = {
    try {
      Success(rawYaml.parseYaml)
    } catch {
      // NonFatal lets fatal errors still propagate; the original exception is kept as the cause.
      case NonFatal(e) => Failure(new GenericFailure("Failed to parse DSL as YAML", Some(e)))
    }
  }
}
