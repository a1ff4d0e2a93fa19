/*
 * Contract for compilers that turn a YAML value into a NodeParser from Raw to Node, and that
 * report Raw's TypeTag.
 */
package daldatix.collector.commands.dsl.parsing.datatree

import daldatix.collector.commands.parsing.datatree._
import net.jcazevedo.moultingyaml.YamlValue

import scala.reflect.runtime.universe._
import scala.util.Try

trait NodeParserDslCompiler[Raw, Node] {
  def compile(yaml: YamlValue): Try[NodeParser[Raw, Node]]

  def inputTypeTag: TypeTag[Raw]
}
