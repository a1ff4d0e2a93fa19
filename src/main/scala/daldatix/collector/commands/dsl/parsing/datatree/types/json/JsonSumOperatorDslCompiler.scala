/*
 * Compiles the `_sum` operator. A non-empty YAML string path is formatted with the DSL variables
 * and turned into a JsonValueOperator for that path, which a JsonSumOperator then wraps. An empty
 * string and a YAML value that isn't a string each give a Failure.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.json

import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.types.json.JsonChildExtractor
import daldatix.collector.commands.parsing.datatree.types.json.operators.{JsonSumOperator, JsonValueOperator, JsonWalkOperator}
import daldatix.collector.helpers.StringHelper
import net.jcazevedo.moultingyaml.{YamlString, YamlValue}

import scala.util.{Failure, Try}

/**
  * Creates a [[JsonSumOperator]] from the Yaml operator body.
  *
  * The path is compiled into a [[JsonValueOperator]] which the [[JsonSumOperator]] wraps.
  */
class JsonSumOperatorDslCompiler(childExtractor: JsonChildExtractor) extends JsonWalkOperatorDslCompiler {
  /**
   * The declared result is the wider JsonWalkOperator, unlike the count and value compilers, which
   * return their concrete operator types.
   */
  override def compile(yaml: YamlValue, vars: Map[String, String]): Try[JsonWalkOperator] = {
    yaml match {
      // The inner value operator always receives Some(path), because the guard rejects empty paths
      // before this point.
      case YamlString(path) if path.nonEmpty => StringHelper.format(path, vars).map(formatted => new JsonSumOperator(new JsonValueOperator(childExtractor, Some(formatted))))
      case YamlString(_) => Failure(new GenericFailure(s"The argument of the operator is empty"))
      case _ => Failure(new GenericFailure(s"The argument of the operator isn't a string: $yaml"))
    }
  }
}

object JsonSumOperatorDslCompiler {
  val KEYWORD = "_sum"
}
