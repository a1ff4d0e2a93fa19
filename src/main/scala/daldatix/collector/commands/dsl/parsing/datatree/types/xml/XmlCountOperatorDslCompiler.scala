/*
 * Builds an XmlCountOperator from a YAML value that must be a plain non-empty string. The string
 * is formatted with vars and handed to the operator together with the child extractor.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.xml

import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.types.xml.operators.XmlCountOperator
import daldatix.collector.commands.parsing.datatree.types.xml.XmlChildExtractor
import daldatix.collector.helpers.StringHelper
import net.jcazevedo.moultingyaml._

import scala.util.{Failure, Try}

/**
  * Compiler of the _count operator for xml types
  */
class XmlCountOperatorDslCompiler(childExtractor: XmlChildExtractor) extends XmlWalkOperatorDslCompiler {
	override def compile(yaml: YamlValue, vars: Map[String, String]): Try[XmlCountOperator] = yaml match {
		// If StringHelper.format fails, that Failure is returned as it is and no operator is
		// built.
		case YamlString(value) if value.nonEmpty => {
			for {
				formatted <- StringHelper.format(value, vars)
			} yield new XmlCountOperator(childExtractor, formatted)
		}
		case YamlString(_) => Failure(new GenericFailure("The argument of the operator is empty"))
		case _ => Failure(new GenericFailure(s"The argument of the operator isn't a string: $yaml"))
	}
}

object XmlCountOperatorDslCompiler {
	/**
	  * The keyword to use the operator
	  */
	val KEYWORD: String = "_count"
}
