package daldatix.collector.helpers

import java.util.regex.Matcher

import daldatix.collector.GenericFailure

import scala.util.Try

object StringHelper {
  /**
   * A `${name}` placeholder; names may hold dots, e.g. `${credentials.username}`.
   */
  private val Placeholder = """\$\{([^}]*)\}""".r

  /**
   * Replaces every `${name}` in template by vars(name). A name missing from vars fails the whole
   * format with a GenericFailure naming it. Values are put in as they are, not formatted again.
   */
  def format(template: String, vars: Map[String, String]): Try[String] = Try {
    Placeholder.replaceAllIn(template, placeholder => {
      val name = placeholder.group(1)
      val value = vars.getOrElse(name, throw GenericFailure(s"Unknown variable '$name' in: $template"))
      Matcher.quoteReplacement(value)
    })
  }
}
