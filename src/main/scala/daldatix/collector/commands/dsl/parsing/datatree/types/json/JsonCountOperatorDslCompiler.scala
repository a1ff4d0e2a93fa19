/*
 * Compiles the `_count` operator: a non-empty YAML string path is formatted with the DSL variables
 * and wrapped in a JsonCountOperator that uses the given child extractor.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.json

import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.types.json.JsonChildExtractor
import daldatix.collector.commands.parsing.datatree.types.json.operators.JsonCountOperator
import daldatix.collector.helpers.StringHelper
import net.jcazevedo.moultingyaml.{YamlString, YamlValue}

import scala.util.{Failure, Try}

/**
  * Creates a [[JsonCountOperator]] from the Yaml operator body.
  */
class JsonCountOperatorDslCompiler(childExtractor: JsonChildExtractor) extends JsonWalkOperatorDslCompiler {
	override def compile(yaml: YamlValue, vars: Map[String, String]): Try[JsonCountOperator] = {
		yaml match {
			// The emptiness guard checks the raw path before formatting, so a path that formats to
			// an empty string is still accepted.
			case YamlString(path) if path.nonEmpty => StringHelper.format(path, vars).map(formatted => new JsonCountOperator(childExtractor, formatted))
			case YamlString(_) => Failure(new GenericFailure(s"The argument of the operator is empty"))
			case _ => Failure(new GenericFailure(s"The argument of the operator isn't a string: $yaml"))
		}
	}
}

object JsonCountOperatorDslCompiler {
	/**
	 * The factory uses this key to route an operator body to this compiler.
	 */
	val KEYWORD = "_count"
}
