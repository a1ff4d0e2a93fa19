/*
 * Compiles the `_value` operator into a JsonValueOperator. Unlike `_count` and `_sum`, an empty
 * YAML string is accepted: it gives a None path instead of a Failure. Any YAML value that isn't a
 * string fails.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.json

import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.types.json.JsonChildExtractor
import daldatix.collector.commands.parsing.datatree.types.json.operators.JsonValueOperator
import daldatix.collector.helpers.StringHelper
import net.jcazevedo.moultingyaml.{YamlString, YamlValue}

import scala.util.{Failure, Success, Try}

/**
  * Creates a [[JsonValueOperator]] from the Yaml operator body.
  */
class JsonValueOperatorDslCompiler(childExtractor: JsonChildExtractor) extends JsonWalkOperatorDslCompiler {
  override def compile(yaml: YamlValue, vars: Map[String, String]): Try[JsonValueOperator] = {
    yaml match {
      case YamlString(path) => compilePath(path, vars).map(xpath => new JsonValueOperator(childExtractor, xpath))
      case _ => Failure(new GenericFailure(s"The operator argument isn't a string: $yaml"))
    }
  }

  /**
   * An empty path skips formatting and gives Success(None). A non-empty path is formatted with
   * vars, and any formatting Failure is passed on unchanged.
   */
  private def compilePath(path: String, vars: Map[String, String]): Try[Option[String]] = {
    if (path.isEmpty) {
      Success(None)
    } else {
      StringHelper.format(path, vars).map(formatted => Some(formatted))
    }
  }
}

object JsonValueOperatorDslCompiler {
  val KEYWORD = "_value"
}
