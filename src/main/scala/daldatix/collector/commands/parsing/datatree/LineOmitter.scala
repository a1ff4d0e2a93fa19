/*
 * Removes lines from multi-line text: implementations split on any line ending, drop lines by
 * position or by whole-line regex, and rejoin with the platform separator, while a composite
 * applies several in sequence.
 */
package daldatix.collector.commands.parsing.datatree

import scala.util.Properties

trait LineOmitter {
	def omit(string: String): String
}

object LineOmitter {
  // Matches Windows, old Mac and Unix line endings
  val REGEX_NEWLINE = "(\\r\\n|\\r|\\n)"
}

case class TopLineOmitter(amount: Int) extends LineOmitter {
  override def omit(string: String): String = string.split(LineOmitter.REGEX_NEWLINE).drop(amount).mkString(Properties.lineSeparator)
}

case class BottomLineOmitter(amount: Int) extends LineOmitter {
  /**
   * Split discards trailing empty lines first, so dropRight counts back from the last non-empty
   * line.
   */
  override def omit(string: String): String = string.split(LineOmitter.REGEX_NEWLINE).dropRight(amount).mkString(Properties.lineSeparator)
}

case class MuxLineOmitter(omitters: Seq[LineOmitter]) extends LineOmitter {
	override def omit(string: String): String = {
		// Each omitter receives the previous result, so order matters: Top(1) then Bottom(1) on
		// lines a, b, c leaves only b.
		omitters.foldLeft(string)((omitted, omitter) => omitter.omit(omitted))
	}
}

object NoopLineOmitter extends LineOmitter {
	override def omit(string: String): String = string
}

case class RegexLineOmitter(regex: String) extends LineOmitter {
  /**
   * The regex must match the entire line, not just a substring, for the line to be removed.
   */
  override def omit(string: String): String = string.split(LineOmitter.REGEX_NEWLINE).filterNot(_.matches(regex)).mkString(Properties.lineSeparator)
}
