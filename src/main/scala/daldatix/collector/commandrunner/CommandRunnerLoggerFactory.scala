/*
 * Builds a scala-logging Logger backed by Logback from two choices: verbosity and an optional
 * output file. A pattern encoder is created, then started, then handed to a file or console
 * appender, which is started last; both need the shared LoggerContext before starting. That
 * appender is then attached to every logger the context already knows, and levels are set by
 * verbosity.
 */
package daldatix.collector.commandrunner

import java.io.File

import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.{Level, LoggerContext}
import ch.qos.logback.core.{ConsoleAppender, FileAppender}
import com.typesafe.scalalogging.Logger
import org.slf4j.LoggerFactory
import CommandRunnerLoggerFactory._

object CommandRunnerLoggerFactory {
  private val LOGBACK_CONFIG_FILE_PROPERTY = "logback.configurationFile"
  private val LOGBACK_CONFIG_FILE = "command-runner/logback-commandrunner.xml"
  private val LOGGER_NAME = "CommandRunner"
  /**
   * Unlike the non-verbose pattern, this adds %r, the milliseconds elapsed since the logging
   * context started.
   */
  private val LOGGER_VERBOSE_PATTERN = "%d %r %level - %msg%n"
  private val LOGGER_NON_VERBOSE_PATTERN = "%d %level -- %msg%n"
}

class CommandRunnerLoggerFactory {
  def createLogger(verbose: Boolean, outputFile: Option[File]): Logger = {

    System.setProperty(LOGBACK_CONFIG_FILE_PROPERTY, LOGBACK_CONFIG_FILE)

    // The cast holds only when Logback is the SLF4J binding; any other binding throws
    // ClassCastException here.
    val context = LoggerFactory.getILoggerFactory.asInstanceOf[LoggerContext]

    val encoder = createLogEncoder(verbose)
    encoder.setContext(context)
    encoder.start()

    val appender = createLogAppender(outputFile)
    appender.setContext(context)
    appender.setEncoder(encoder)
    appender.start()

    val logger = context.getLogger(LOGGER_NAME)
    import scala.collection.JavaConversions._
    // Route every known logger to the single appender. Each of them has it, so none propagates
    // to its parents, or a line would be printed once more for each.
    context.getLoggerList.toSeq.foreach { x =>
      x.addAppender(appender)
      x.setAdditive(false)
    }

    // Verbose sets DEBUG on every listed logger; otherwise all get ERROR, and CommandRunner is
    // then raised to INFO, overriding the loop's setting.
    if (verbose) {
      context.getLoggerList.toSeq.foreach {
        _.setLevel(Level.DEBUG)
      }
    } else {
      context.getLoggerList.toSeq.foreach {
        _.setLevel(Level.ERROR)
      }
      logger.setLevel(Level.INFO)
    }

    Logger(logger)
  }

  private def createLogEncoder(verbose: Boolean) = {
    val encoder = new PatternLayoutEncoder
    val pattern = if (verbose) {
      LOGGER_VERBOSE_PATTERN
    } else {
      LOGGER_NON_VERBOSE_PATTERN
    }
    encoder.setPattern(pattern)
    encoder
  }

  /**
   * With no file given, events go to the console.
   */
  private def createLogAppender(outputFile: Option[File]) = {
    outputFile match {
      case Some(file) =>
        val appender = new FileAppender[ch.qos.logback.classic.spi.ILoggingEvent]
        appender.setFile(file.toString)
        appender
      case None => new ConsoleAppender[ch.qos.logback.classic.spi.ILoggingEvent]
    }
  }
}
