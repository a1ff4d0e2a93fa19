/*
 * Compiles the "_sum" walk operator from its YAML argument. The argument must be a non-empty
 * string. It is formatted with the given variables and becomes the path of an XmlTextOperator,
 * which is wrapped in an XmlSumOperator. Any bad input yields a Failure carrying a GenericFailure
 * rather than an exception.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.xml

import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.types.xml.XmlChildExtractor
import daldatix.collector.commands.parsing.datatree.types.xml.operators.{XmlSumOperator, XmlTextOperator, XmlWalkOperator}
import daldatix.collector.helpers.StringHelper
import net.jcazevedo.moultingyaml.{YamlString, YamlValue}

import scala.util.{Failure, Try}

object XmlSumOperatorDslCompiler {
  val KEYWORD = "_sum"
}

class XmlSumOperatorDslCompiler(childExtractor: XmlChildExtractor) extends XmlWalkOperatorDslCompiler {

  override def compile(yaml: YamlValue, vars: Map[String, String]): Try[XmlWalkOperator] = {
    yaml match {
      case YamlString(path) => {
        // An empty path is rejected before formatting is attempted.
        if (!path.isEmpty) {
          // If formatting fails, map passes that Failure through unchanged.
          StringHelper.format(path, vars) map { formatted =>
            new XmlSumOperator(new XmlTextOperator(childExtractor, Some(formatted)))
          }
        } else {
          Failure(new GenericFailure("The argument of the operator is empty"))
        }
      }
      // Non-string YAML, such as a number or a sequence, is rejected with its value shown in the
      // message.
      case _ => Failure(new GenericFailure(s"The argument of the operator isn't a string: $yaml"))
    }
  }
}
