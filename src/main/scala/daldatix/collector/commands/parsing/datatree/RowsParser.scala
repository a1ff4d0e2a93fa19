/*
 * Walks a tree from a starting context into rows, merges the caller's dynamic variables into each
 * row, and transforms every row at the given time. The per-row outcomes, each a Try, are then
 * combined into one Try of the row set.
 */
package daldatix.collector.commands.parsing.datatree

import com.daldatix.TryHelper._
import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformer
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformer.RowTransformationMap
import daldatix.collector.commands.parsing.datatree.walk.{ DataTreeWalker, NodeContext }

import scala.util.{ Failure, Try }

class RowsParser[Node](walker: DataTreeWalker[Node], transformer: DataTreeRowTransformer) {

  def parse(
    node: Node,
    context: NodeContext[Node],
    transformationMap: RowTransformationMap,
    dynamicVariables: Map[String, String],
    time: Long): Try[RowSet] = {

    val rows: RowSet = walker.walk(node, context)

    // The given dynamic variables are added to every row; a row already holding one of these names fails.
    val rowFormatDynamicVars: Map[RowKey, String] =
      dynamicVariables.map { case (key, value) => DynamicVariableKey(key) -> value }

    val transformationAttempts = rows.map(map => {

      // Keys shared by the variables and the row. For example, a variable "host" and a row already
      // holding DynamicVariableKey("host") make that row fail.
      val duplicatesDynamicVars = rowFormatDynamicVars.keySet & map.keySet

      if (duplicatesDynamicVars.isEmpty) {
        // The variables come first, so row entries would override them, but overlaps have already
        // been rejected above.
        transformer.transform(rowFormatDynamicVars ++ map, transformationMap, time)
      } else {
        Failure(GenericFailure(s"Duplicate dynamic variable names: ${duplicatesDynamicVars.mkString(", ")}"))
      }

    })

    // The per-row attempts are merged into a single Try, so any row's failure can surface as the
    // overall result.
    transformationAttempts.flattenAttempts
  }
}
