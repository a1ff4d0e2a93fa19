package daldatix.collector.commands.parsing.awk.extension

import java.util.Locale

import org.sentrysoftware.jawk.jrt.{AssocArray, JRT}

import scala.collection.JavaConverters._

/**
 * Reads the values AWK code passes to an extension.
 */
private[extension] object JawkValues {
  /**
   * AWK's default CONVFMT, with which a number becomes text.
   */
  private val CONVERSION_FORMAT = "%.6g"

  def toText(value: AnyRef): String = JRT.toAwkString(value, CONVERSION_FORMAT, Locale.US)

  /**
   * A number, or text that is one ("10" from a field); other text fails the run.
   */
  def toDouble(value: AnyRef): Double = value match {
    case number: Number => number.doubleValue
    case other => other.toString.trim.toDouble
  }

  def toMap(array: AnyRef): Map[String, String] = array match {
    case assocArray: AssocArray => assocArray.keySet.asScala.map(key => toText(key) -> toText(assocArray.get(key))).toMap
    case other => throw new IllegalArgumentException(s"Not an AWK array: $other")
  }

  def checkArguments(keyword: String, args: Array[AnyRef], count: Int): Unit =
    if (args.length != count) {
      throw new IllegalArgumentException(s"$keyword takes $count arguments, not ${args.length}")
    }
}
