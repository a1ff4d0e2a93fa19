/*
 * Holds the verbosity and optional output file choices, both off by default.
 */
package daldatix.collector.commandrunner

import java.io.File

case class LoggingConfig(verbose: Boolean = false, outputFile: Option[File] = None)
