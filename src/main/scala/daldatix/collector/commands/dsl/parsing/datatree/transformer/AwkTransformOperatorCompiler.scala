/*
 * Turns a YAML string of AWK code into an AwkTransformOperator. The string is first formatted with
 * the DSL variables, then compiled by the injected AWK compiler. That compiler is told the AWK
 * variable names of the row keys that come earlier. A failure from either step, or a YAML value
 * that isn't a string, comes back as a Failure, not a thrown exception.
 */
package daldatix.collector.commands.dsl.parsing.datatree.transformer

import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.awk.CollectorAwkCompiler
import daldatix.collector.commands.parsing.datatree.RowKey
import daldatix.collector.commands.parsing.datatree.transformer.AwkTransformOperator
import daldatix.collector.helpers.StringHelper
import net.jcazevedo.moultingyaml.{YamlString, YamlValue}

import scala.util.{Failure, Try}

/**
	* Creates [[AwkTransformOperator]] from the Yaml operator body.
	*
	* @param awkCompiler used to compile the AWK code
	*/
class AwkTransformOperatorCompiler(awkCompiler: CollectorAwkCompiler) extends DataTreeRowTransformOperatorCompiler {
	override def compile(commandName: String, yaml: YamlValue, vars: Map[String, String], precedingKeys: Set[RowKey]): Try[AwkTransformOperator] = {
		yaml match {
			case YamlString(rawCode) => StringHelper.format(rawCode, vars) flatMap { codeWithDslVariables =>
				// Mapping the Set of keys through toAwkVariable collapses any keys that give the
				// same AWK name into one entry.
				awkCompiler.compile(commandName, codeWithDslVariables, precedingKeys.map(_.toAwkVariable)).map(new AwkTransformOperator(_))
			}
			case _ => Failure(new GenericFailure(s"AWK code isn't a string but: $yaml"))
		}
	}
}
