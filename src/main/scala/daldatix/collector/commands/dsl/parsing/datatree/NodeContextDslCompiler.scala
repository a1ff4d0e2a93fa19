package daldatix.collector.commands.dsl.parsing.datatree

import com.daldatix.TryHelper._
import daldatix.collector.commands.parsing.datatree.walk.NodeContext
import net.jcazevedo.moultingyaml.YamlValue

import scala.util.Try

/**
 * Compiles the operator sections of a DSL YAML and their groups into a [[NodeContext]]: the sections
 * are gathered by [[DataTreeRawOperatorsDslCompiler]] and each operator is compiled by the walk
 * operator compiler of the data tree's type.
 */
class NodeContextDslCompiler[Node](walkOperatorCompiler: DataTreeWalkOperatorDslCompiler[Node]) {
  private val rawOperatorsCompiler = DataTreeRawOperatorsDslCompiler()

  /**
   * @param yaml the YAML holding the operator sections and the '_groups' section.
   * @param vars the DSL variables that paths and group names may use.
   * @return either an indicative failure or the context of the tree's root.
   */
  def compile(yaml: YamlValue, vars: Map[String, String]): Try[NodeContext[Node]] =
    rawOperatorsCompiler.compile(yaml, vars).flatMap(toContext(_, vars))

  // Each group becomes a child context under its (formatted) path.
  private def toContext(node: RawOperatorsNode, vars: Map[String, String]): Try[NodeContext[Node]] = for {
    operators <- node.current.map { case (key, operatorYaml) => walkOperatorCompiler.compile(operatorYaml, vars).map(key -> _) }.flattenAttempts
    children <- node.nested.map { case (path, child) => toContext(child, vars).map(path -> _) }.flattenAttempts
  } yield NodeContext(operators.toMap, children.toMap)
}
