/*
 * Turns the YAML mapping of the attribute operator into an XmlAttributeOperator. It reads a
 * required name argument and an optional path argument, and runs each through StringHelper.format
 * with the given vars. compile chains compileName and then compilePath in a Try for-comprehension,
 * so the first Failure stops it, and the operator is built only when both succeed.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.xml

import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.parsing.datatree.types.xml.XmlAttributeOperatorDslCompiler.{ARG_NAME, ARG_PATH}
import daldatix.collector.commands.parsing.datatree.types.xml.operators.XmlAttributeOperator
import daldatix.collector.commands.parsing.datatree.types.xml.XmlChildExtractor
import daldatix.collector.helpers.{StringHelper, YamlHelper}
import net.jcazevedo.moultingyaml._

import scala.util.{Failure, Success, Try}

/**
  * Compiles the _attribute operator
  */
class XmlAttributeOperatorDslCompiler(childExtractor: XmlChildExtractor) extends XmlWalkOperatorDslCompiler {
	/**
	 * The name is checked before the path, so a YAML mapping where both arguments are bad reports
	 * only the name error.
	 */
	override def compile(yaml: YamlValue, vars: Map[String, String]): Try[XmlAttributeOperator] = {
		for {
			name <- compileName(yaml, vars)
			xpath <- compilePath(yaml, vars)
		} yield new XmlAttributeOperator(
			childExtractor,
			name,
			xpath)
		}

	private def compileName(yaml: YamlValue, vars: Map[String, String]): Try[String] = {
		YamlHelper.getYamlValue(yaml, ARG_NAME) match {
			case Some(YamlString(value)) if value.nonEmpty => for {formatted <- StringHelper.format(value, vars)} yield formatted
			case Some(YamlString(value)) => Failure(new GenericFailure(s"The '$ARG_NAME' argument is empty"))
			case Some(nonString) => Failure(new GenericFailure(s"The '$ARG_NAME' argument isn't a string but: $nonString"))
			case None => Failure(new GenericFailure(s"Can't find the '$ARG_NAME' argument"))
		}
	}

	private def compilePath(yaml: YamlValue, vars: Map[String, String]): Try[Option[String]] = {
		YamlHelper.getYamlValue(yaml, ARG_PATH) match {
			case Some(YamlString(value)) if value.nonEmpty => for {formatted <- StringHelper.format(value, vars)} yield Some(formatted)
			// An empty path string is treated like a missing one and gives None rather than a
			// failure, whereas an empty name is an error.
			case Some(YamlString(_)) => Success(None)
			case Some(other) => Failure(new GenericFailure(s"The '$ARG_PATH' argument isn't a string but: $other"))
			case None => Success(None)
		}
	}
}

object XmlAttributeOperatorDslCompiler {
	/**
	  * The keyword to use the operator
	  */
	val KEYWORD: String = "_attribute"

	/**
	 * These are the keys looked up in the operator's YAML mapping, and they are visible across the
	 * xml package.
	 */
	private[xml] val ARG_NAME = "_name"
	private[xml] val ARG_PATH = "_path"
}
