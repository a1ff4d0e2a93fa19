/*
 * Narrows the generic walk-operator compiler over Any nodes, so that JSON compilers return
 * JsonWalkOperator.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.json

import daldatix.collector.commands.dsl.parsing.datatree.DataTreeWalkOperatorDslCompiler
import daldatix.collector.commands.parsing.datatree.types.json.operators.JsonWalkOperator
import net.jcazevedo.moultingyaml.YamlValue

import scala.util.Try

/**
  * Base trait for the JSON walk operators DSL compilers.
  */
trait JsonWalkOperatorDslCompiler extends DataTreeWalkOperatorDslCompiler[Any] {
  /**
   * Implementations may narrow this further, as the count and value compilers do.
   */
  override def compile(yaml: YamlValue, vars: Map[String, String]): Try[JsonWalkOperator]
}
