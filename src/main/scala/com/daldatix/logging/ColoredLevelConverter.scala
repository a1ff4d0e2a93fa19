package com.daldatix.logging

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.pattern.ClassicConverter
import ch.qos.logback.classic.spi.ILoggingEvent

/**
 * %coloredLevel: the event's level in brackets, lower case and coloured for a terminal (ANSI):
 * "[error]" red, "[warn]" yellow, "[info]" white, "[debug]" cyan, "[trace]" blue.
 */
class ColoredLevelConverter extends ClassicConverter {
  override def convert(event: ILoggingEvent): String = {
    val color = event.getLevel.toInt match {
      case Level.ERROR_INT => Console.RED
      case Level.WARN_INT => Console.YELLOW
      case Level.INFO_INT => Console.WHITE
      case Level.DEBUG_INT => Console.CYAN
      case _ => Console.BLUE
    }
    s"[$color${event.getLevel.toString.toLowerCase}${Console.RESET}]"
  }
}
