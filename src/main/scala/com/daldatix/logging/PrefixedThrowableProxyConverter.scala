package com.daldatix.logging

import java.util.regex.Pattern

import ch.qos.logback.classic.pattern.ThrowableProxyConverter
import ch.qos.logback.classic.spi.IThrowableProxy

/**
 * Writes a throwable as %ex does, with each line prefixed by "! ", so stack-trace lines are told
 * apart from log lines.
 */
class PrefixedThrowableProxyConverter extends ThrowableProxyConverter {
  override protected def throwableProxyToString(tp: IThrowableProxy): String =
    PrefixedThrowableProxyConverter.prefix(super.throwableProxyToString(tp))
}

object PrefixedThrowableProxyConverter {
  /**
   * The start of every non-empty line.
   */
  private val LineStart = Pattern.compile("^(?!$)", Pattern.MULTILINE)
  val Prefix = "! "

  def prefix(text: String): String = LineStart.matcher(text).replaceAll(Prefix)
}
