package com.daldatix.logging

import java.util.regex.Matcher

import ch.qos.logback.classic.pattern.MessageConverter
import ch.qos.logback.classic.spi.ILoggingEvent

/**
 * %censored: the message, with the value of every secret-named entry masked. A name holding
 * password, passphrase, api key, community or secret, followed by `->`, `=` or `:`, keeps its name
 * and loses its value: "credentials.password -> s3cret" becomes "credentials.password -> ****".
 */
class SensitiveDataStrippingMessageConverter extends MessageConverter {
  override def convert(event: ILoggingEvent): String =
    SensitiveDataStrippingMessageConverter.strip(super.convert(event))
}

object SensitiveDataStrippingMessageConverter {
  private val SensitiveValue =
    """(?i)((?:password|passphrase|api[_-]?key|community|secret)[\w.-]*"?\s*(?:->|=|:)\s*)("[^"]*"|[^\s,;)}\]"&]+)""".r

  val Mask = "****"

  /**
   * A quoted value stays quoted: `"password": "a b"` becomes `"password": "****"`.
   */
  def strip(message: String): String =
    if (message == null) null
    else SensitiveValue.replaceAllIn(message, m =>
      Matcher.quoteReplacement(m.group(1) + (if (m.group(2).startsWith("\"")) "\"" + Mask + "\"" else Mask)))
}
