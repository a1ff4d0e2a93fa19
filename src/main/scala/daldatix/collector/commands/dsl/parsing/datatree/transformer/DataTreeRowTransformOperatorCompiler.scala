package daldatix.collector.commands.dsl.parsing.datatree.transformer

import daldatix.collector.commands.parsing.datatree.RowKey
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformOperator
import net.jcazevedo.moultingyaml.YamlValue

import scala.util.Try

/**
 * Compiles the YAML body of one entry of the '_transform' section into an operator.
 */
trait DataTreeRowTransformOperatorCompiler {
  /**
   * @param precedingKeys the keys of the row that the operator may read.
   */
  def compile(commandName: String, yaml: YamlValue, vars: Map[String, String], precedingKeys: Set[RowKey]): Try[DataTreeRowTransformOperator]
}
