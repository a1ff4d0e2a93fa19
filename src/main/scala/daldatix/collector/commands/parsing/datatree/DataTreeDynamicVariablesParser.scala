/*
 * Pulls dynamic variable values out of a data tree node. When a definition is present, the rows
 * parser walks the node using the definition's walk and transformation maps. Only dynamic-variable
 * columns are then kept, and their values are merged per variable name across all rows. Without a
 * definition, the result is an empty map.
 */
package daldatix.collector.commands.parsing.datatree

import daldatix.collector.commands.dsl.parsing.datatree.core.DataTreeDynamicVariablesDefinition
import daldatix.collector.commands.parsing.datatree.walk.NodeContext

import scala.util.{Success, Try}

class DataTreeDynamicVariablesParser[Node](rowsParser: RowsParser[Node], definition: Option[DataTreeDynamicVariablesDefinition[Node]]) {
  def parse(node: Node, time: Long, dynamicVariables: Map[String, String]): Try[Map[String, Set[String]]] = {
    definition match {
      case Some(d) =>
        // A Failure from the rows parser passes through unchanged; only a successful row set is
        // merged.
        rowsParser.parse(node, NodeContext(d.walkMap, Map()), d.transformationMap, dynamicVariables, time).map(collectDynamicVariables)
      case None => Success(Map())
    }
  }

  /**
   * Names of the definition's dynamic-variable keys; empty when there is no definition.
   */
  def parsedVariablesKeys: Set[String] = definition.map(_.allKeys.collect {
    case DynamicVariableKey(name) => name
  }).getOrElse(Set())

  // Merges the dynamic variable values of all rows, grouping the values by variable name
  private def collectDynamicVariables(rows: RowSet) = {
    // Other keys are dropped. For example, rows {v->"1"} and {v->"2"}, {v->"1"} merge to v ->
    // Set("1","2"), so duplicate values collapse.
    val dynamicVarsMaps = rows.map(_.collect { case (key: DynamicVariableKey, value) => key.name -> value })
    val mergedDynamicVars = dynamicVarsMaps
      .foldLeft(List.empty[(String, String)])((m, r) => r.toList ::: m)
      .groupBy { case (varName, _) => varName }
      .mapValues(_.map(_._2).toSet)
    mergedDynamicVars
  }
}
