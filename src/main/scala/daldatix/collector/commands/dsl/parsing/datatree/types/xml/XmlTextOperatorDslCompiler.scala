/*
 * Compiles a YAML operator argument into an XmlTextOperator: a string argument becomes an optional
 * path with variables substituted, paired with the injected child extractor, and any other YAML
 * value yields a Failure.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.xml

import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.types.xml.XmlChildExtractor
import daldatix.collector.commands.parsing.datatree.types.xml.operators.XmlTextOperator
import daldatix.collector.helpers.StringHelper
import net.jcazevedo.moultingyaml.{YamlString, YamlValue}

import scala.util.{Failure, Success, Try}

object XmlTextOperatorDslCompiler {
  val KEYWORD = "_text"
}

class XmlTextOperatorDslCompiler(childExtractor: XmlChildExtractor) extends XmlWalkOperatorDslCompiler {

  override def compile(yaml: YamlValue, vars: Map[String, String]): Try[XmlTextOperator] = {
    yaml match {
      // A Failure from compilePath passes through map unchanged, so no operator is built when
      // formatting the path fails.
      case YamlString(path) => compilePath(path, vars) map { xpath => new XmlTextOperator(childExtractor, xpath) }
      // Non-string values, such as a YAML list or number, are rejected, and the message includes
      // the offending value.
      case _ => Failure(new GenericFailure(s"The operator argument isn't a string: $yaml"))
    }
  }

  /**
   * An empty path is accepted and yields None, while _sum rejects it. A non-empty path has
   * variables substituted, and a formatting Failure propagates.
   */
  private def compilePath(path: String, vars: Map[String, String]): Try[Option[String]] = {
    if (path.isEmpty) {
      Success(None)
    } else {
      StringHelper.format(path, vars) map { formatted => Some(formatted) }
    }
  }
}
