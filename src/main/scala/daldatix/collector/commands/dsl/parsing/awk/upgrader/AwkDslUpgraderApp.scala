/*
 * Command-line entry point that builds an AwkDslUpgraderConfig with a scopt parser and, only when
 * parsing and validation succeed, passes source, destination and the override flag to
 * AwkDslUpgraderV1.upgrade. Parsing starts from the all-default config, and each argument action
 * copies one field into it.
 */
package daldatix.collector.commands.dsl.parsing.awk.upgrader

import java.io.File

import com.daldatix.args.ArgsParser

object AwkDslUpgraderApp extends App {
  new AwkDslUpgraderArgsParser()
    .parseArgs(args)
    .foreach { config =>
      new AwkDslUpgraderV1().upgrade(config.source, config.destination, config.allowOverride)
    }
}

class AwkDslUpgraderArgsParser extends ArgsParser[AwkDslUpgraderConfig] {
  def parseArgs(args: Seq[String]): Option[AwkDslUpgraderConfig] = createParser().parse(args, AwkDslUpgraderConfig())

  private def createParser() = {
    new scopt.OptionParser[AwkDslUpgraderConfig]("awk-dsl-upgrader") {
      headAndHelp()
      globals()
      checkInput()

      private def headAndHelp(): Unit = {
        head("AWK DSL upgrader: a command line tool for upgrading AWK code of collector commands")
        help("help").text("prints this usage text")
      }

      private def globals(): Unit = {
        arg[File]("<source>").text("the directory with the commands to be upgraded, or a file with a command").required()
          .action((x, c) => c.copy(source = x))

        arg[File]("<destination>").text("the directory in which the upgraded commands will be written to").required()
          .action((x, c) => c.copy(destination = x))

        opt[Unit]("override").text("allow to override existing files at the destination")
          .action((_, c) => c.copy(allowOverride = true))
      }

      private def checkInput(): Unit = {
        checkConfig { c =>
          // The null checks cover the null defaults. A missing source fails, while a destination
          // that is absent or is a directory passes.
          if ((c.source != null) && !c.source.exists()) {
            failure(s"Source doesn't exist: ${c.source}")
          } else if ((c.destination != null) && c.destination.isFile) {
            failure(s"Destination already exists as a file: ${c.destination}")
          } else success
        }
      }
    }
  }
}

/**
 * allowOverride stays false unless --override is given.
 */
case class AwkDslUpgraderConfig(source: File = null, destination: File = null, allowOverride: Boolean = false)
