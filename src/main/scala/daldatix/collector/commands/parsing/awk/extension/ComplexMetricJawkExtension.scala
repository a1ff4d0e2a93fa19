package daldatix.collector.commands.parsing.awk.extension

import com.daldatix.metrics.ComplexMetric
import daldatix.collector.commands.parsing.awk.AwkRun
import org.jawk.ext.JawkExtension
import org.sentrysoftware.jawk.ext.AbstractExtension
import spray.json.{JsObject, JsString}

/**
 * Gives AWK code `addComplexMetric(fields, tags)`, which adds a complex metric to the run; both are arrays (name
 * to value), each field becoming a string of the metric's JSON object.
 */
class ComplexMetricJawkExtension extends AbstractExtension with JawkExtension {

  override def getExtensionName: String = "Daldatix complex metrics"

  override def extensionKeywords(): Array[String] = Array(ComplexMetricJawkExtension.KEYWORD_ADD_COMPLEX_METRIC)

  override def getAssocArrayParameterPositions(keyword: String, numArgs: Int): Array[Int] = Array(0, 1)

  override def invoke(keyword: String, args: Array[AnyRef]): AnyRef = {
    JawkValues.checkArguments(keyword, args, 2)
    val run = AwkRun.current
    val fields = JawkValues.toMap(args(0)).map { case (name, value) => name -> JsString(value) }
    run.metrics += ComplexMetric(JawkValues.toMap(args(1)), JsObject(fields), run.time)
    null
  }
}

object ComplexMetricJawkExtension {
  val KEYWORD_ADD_COMPLEX_METRIC = "addComplexMetric"
}
