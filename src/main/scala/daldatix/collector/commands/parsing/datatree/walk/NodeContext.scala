/*
 * Holds the walk operators for one node's row keys, plus child contexts keyed by path.
 */
package daldatix.collector.commands.parsing.datatree.walk

import daldatix.collector.commands.parsing.datatree.RowKey

case class NodeContext[A](rowKeyToOperator: Map[RowKey, DataTreeWalkOperator[A]], childrenPathToContext: Map[String, NodeContext[A]]) {
  /**
   * Gathers keys recursively from all descendants; a key found at several levels appears once in
   * the Set.
   */
  def allKeys: Set[RowKey] = rowKeyToOperator.keySet ++ childrenPathToContext.values.flatMap(_.allKeys)
}
