package daldatix.collector.commands.dsl.parsing.datatree

import com.daldatix.TryHelper._
import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.parsing.datatree.DataTreeDslVariablesCompiler.KEYWORD_VARS
import daldatix.collector.helpers.YamlHelper
import net.jcazevedo.moultingyaml.{YamlObject, YamlString, YamlValue}

import scala.util.{Failure, Success, Try}

/**
 * Compiles the '_vars' section of a data-tree DSL: the variables that '${name}' in paths, group names
 * and transformations reads.
 *
 * _vars:
 *   interface: eth0
 */
class DataTreeDslVariablesCompiler {
  /**
   * A missing section gives no variables.
   */
  def compile(yaml: YamlValue): Try[Map[String, String]] = YamlHelper.getYamlValue(yaml, KEYWORD_VARS) match {
    case Some(YamlObject(fields)) => fields.map {
      case (YamlString(name), YamlString(value)) => Success(name -> value)
      case (name, value) => Failure(GenericFailure(s"The following variable isn't a string key/value: $name -> $value"))
    }.flattenAttempts.map(_.toMap)
    case Some(_) => Failure(GenericFailure(s"The '$KEYWORD_VARS' section isn't in a key/value format"))
    case None => Success(Map.empty)
  }
}

object DataTreeDslVariablesCompiler {
  private[datatree] val KEYWORD_VARS = "_vars"
}
