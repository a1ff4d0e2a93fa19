/*
 * Builds an XmlNameOperator from a YAML string that holds an optional path. A non-empty string is
 * formatted with vars and passed on as Some, while an empty string gives None.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.xml

import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.types.xml.operators.XmlNameOperator
import daldatix.collector.commands.parsing.datatree.types.xml.XmlChildExtractor
import daldatix.collector.helpers.StringHelper
import net.jcazevedo.moultingyaml._

import scala.util.{Failure, Success, Try}

/**
	* Compiles the DSL construct for the _name operator
	*/
class XmlNameOpeartorDslCompiler(childExtractor: XmlChildExtractor) extends XmlWalkOperatorDslCompiler {
	override def compile(yaml: YamlValue, vars: Map[String, String]): Try[XmlNameOperator] = {
		yaml match {
			// Any string is accepted here, including an empty one, because compilePath decides the
			// Option; only non-string YAML fails.
			case YamlString(value) => {
				for {
					xpath <- compilePath(value, vars)
				} yield new XmlNameOperator(
					childExtractor,
					xpath)
			}
			case nonString => Failure(new GenericFailure(s"The operator argument isn't a string: $nonString"))
		}
	}

	private def compilePath(path: String, vars: Map[String, String]): Try[Option[String]] = {
		// Empty input skips formatting entirely, so "" gives Success(None) whatever vars holds.
		if (path.isEmpty) {
			Success(None)
		} else {
			for {formatted <- StringHelper.format(path, vars)} yield Some(formatted)
		}
	}
}

object XmlNameOpeartorDslCompiler {
	/**
		* The keyword to use the operator
		*/
	val KEYWORD: String = "_name"
}
