package daldatix.collector.commands.parsing.awk.extension

import com.daldatix.metrics.DoubleMetric
import daldatix.collector.commands.parsing.awk.AwkRun
import org.jawk.ext.JawkExtension
import org.sentrysoftware.jawk.ext.AbstractExtension

/**
 * Gives AWK code `addDoubleMetric(value, tags)`, which adds a double metric to the run; `tags` is an array
 * (tag name to value).
 */
class DoubleMetricJawkExtension extends AbstractExtension with JawkExtension {

  override def getExtensionName: String = "Daldatix double metrics"

  override def extensionKeywords(): Array[String] = Array(DoubleMetricJawkExtension.KEYWORD_ADD_DOUBLE_METRIC)

  /**
   * The second argument is an array.
   */
  override def getAssocArrayParameterPositions(keyword: String, numArgs: Int): Array[Int] = Array(1)

  override def invoke(keyword: String, args: Array[AnyRef]): AnyRef = {
    JawkValues.checkArguments(keyword, args, 2)
    val run = AwkRun.current
    run.metrics += DoubleMetric(JawkValues.toMap(args(1)), JawkValues.toDouble(args(0)), run.time)
    null
  }
}

object DoubleMetricJawkExtension {
  val KEYWORD_ADD_DOUBLE_METRIC = "addDoubleMetric"
}
