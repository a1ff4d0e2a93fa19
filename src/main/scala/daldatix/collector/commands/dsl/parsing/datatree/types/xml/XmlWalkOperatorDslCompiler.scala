/*
 * Narrows the generic data-tree walk operator compiler to XML nodes, so compiling a YAML value
 * with its variables yields an XmlWalkOperator.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.xml

import daldatix.collector.commands.dsl.parsing.datatree.DataTreeWalkOperatorDslCompiler
import daldatix.collector.commands.parsing.datatree.types.xml.XmlVtdNode
import daldatix.collector.commands.parsing.datatree.types.xml.operators.XmlWalkOperator
import net.jcazevedo.moultingyaml.YamlValue

import scala.util.Try

trait XmlWalkOperatorDslCompiler extends DataTreeWalkOperatorDslCompiler[XmlVtdNode] {
  override def compile(yaml: YamlValue, vars: Map[String, String]): Try[XmlWalkOperator]
}
