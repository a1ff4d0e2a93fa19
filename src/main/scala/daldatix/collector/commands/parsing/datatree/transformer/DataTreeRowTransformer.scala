package daldatix.collector.commands.parsing.datatree.transformer

import daldatix.collector.commands.parsing.datatree.Row

import scala.util.Try

trait DataTreeRowTransformOperator {
  /**
   * Returns a Try so a failing row is reported as a value instead of thrown.
   */
  def eval(row: Row, time: Long): Try[String]
}
