package daldatix.collector.commands.parsing.awk.extension

import daldatix.collector.commands.parsing.awk.AwkRun
import org.jawk.ext.JawkExtension
import org.sentrysoftware.jawk.ext.AbstractExtension

/**
 * Gives AWK code `setTag(name, value)`, which sets a tag of the run (an interrogation's result).
 */
class TagJawkExtension extends AbstractExtension with JawkExtension {

  override def getExtensionName: String = "Daldatix tags"

  override def extensionKeywords(): Array[String] = Array(TagJawkExtension.KEYWORD_SET_TAG)

  override def invoke(keyword: String, args: Array[AnyRef]): AnyRef = {
    JawkValues.checkArguments(keyword, args, 2)
    AwkRun.current.tags(JawkValues.toText(args(0))) = JawkValues.toText(args(1))
    null
  }
}

object TagJawkExtension {
  val KEYWORD_SET_TAG = "setTag"
}
