package daldatix.collector.commands.parsing.awk.extension

import daldatix.collector.commands.parsing.awk._
import daldatix.collector.commands.parsing.awk.extension.DaldatixVarsJawkExtension._
import org.jawk.ext.JawkExtension
import org.sentrysoftware.jawk.ext.AbstractExtension

/**
 * Gives AWK code the values of the run: `tag("x")`, `double()`, `complex("x")`, `temp("x")`, `dynamic("x")`
 * (empty when the run has none), and `dynamic("x", value)`, which writes a dynamic variable of the run.
 */
class DaldatixVarsJawkExtension extends AbstractExtension with JawkExtension {

  override def getExtensionName: String = "Daldatix variables"

  override def extensionKeywords(): Array[String] =
    Array(KEYWORD_TEMP, KEYWORD_DOUBLE, KEYWORD_DYNAMIC, KEYWORD_COMPLEX, KEYWORD_TAG)

  override def invoke(keyword: String, args: Array[AnyRef]): AnyRef = {
    val run = AwkRun.current
    def read(key: String => DaldatixAwkVariableKey): String = {
      JawkValues.checkArguments(keyword, args, 1)
      run.variables.getOrElse(key(JawkValues.toText(args(0))), "")
    }

    keyword match {
      case KEYWORD_DOUBLE =>
        JawkValues.checkArguments(keyword, args, 0)
        run.variables.getOrElse(DoubleValueVariableKey, "")
      case KEYWORD_DYNAMIC if args.length == 2 =>
        run.addDynamicVariable(JawkValues.toText(args(0)), JawkValues.toText(args(1)))
        null
      case KEYWORD_DYNAMIC => read(DynamicVariableKey)
      case KEYWORD_TEMP => read(TemporaryVariableKey)
      case KEYWORD_COMPLEX => read(ComplexValueVariableKey)
      case KEYWORD_TAG => read(TagVariableKey)
    }
  }
}

/**
 * The keywords of DSL version 2, which the upgrader writes for those of version 1 (`${temp.x}` becomes
 * `temp("x")`).
 */
object DaldatixVarsJawkExtension {
  val KEYWORD_TEMP = "temp"
  val KEYWORD_DOUBLE = "double"
  val KEYWORD_DYNAMIC = "dynamic"
  val KEYWORD_COMPLEX = "complex"
  val KEYWORD_TAG = "tag"
}
