package daldatix.collector.commands.parsing.datatree.transformer

import daldatix.collector.commands.parsing.awk.CompiledAwk
import daldatix.collector.commands.parsing.datatree.Row

import scala.util.Try

/**
 * Computes a value of a row with AWK code, which reads the row's values (`tag("x")`, `double()`, `temp("x")`...)
 * and prints the value.
 */
class AwkTransformOperator(awk: CompiledAwk) extends DataTreeRowTransformOperator {

  /**
   * The code has no input, so it computes in a `BEGIN` (or `END`) block. The value is what it prints, less the
   * final line break.
   */
  override def eval(row: Row, time: Long): Try[String] =
    awk.run("", row.map { case (key, value) => key.toAwkVariable -> value }, time).map(_.output.stripSuffix("\n"))
}
