package daldatix.collector.commands.parsing.datatree.transformer

import com.daldatix.TryHelper._
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformer.RowTransformationMap
import daldatix.collector.commands.parsing.datatree.{Row, RowKey}

import scala.util.Try

trait DataTreeRowTransformOperator {
  /**
   * Returns a Try so a failing row is reported as a value instead of thrown.
   */
  def eval(row: Row, time: Long): Try[String]
}

/**
 * Transforms a walked row: each operator of the transformation map is evaluated on the row and its
 * result is added to the row under the operator's key.
 */
class DataTreeRowTransformer {
  /**
   * Every operator sees the walked row, not the results of the other operators. A failure of any
   * operator fails the row.
   */
  def transform(row: Row, transformationMap: RowTransformationMap, time: Long): Try[Row] =
    transformationMap.map { case (key, operator) => operator.eval(row, time).map(key -> _) }
      .flattenAttempts
      .map(row ++ _)
}

object DataTreeRowTransformer {
  type RowTransformationMap = Map[RowKey, DataTreeRowTransformOperator]
}
