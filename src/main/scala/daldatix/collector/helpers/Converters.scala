package daldatix.collector.helpers

import java.io.{PrintWriter, StringWriter}

object Converters {
  /**
   * The stack trace as printStackTrace writes it (causes included); empty for None.
   */
  def throwableToStackTrace(t: Option[Throwable]): String = t.fold("") { throwable =>
    val writer = new StringWriter()
    throwable.printStackTrace(new PrintWriter(writer))
    writer.toString
  }
}
