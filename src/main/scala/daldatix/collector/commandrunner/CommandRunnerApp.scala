package daldatix.collector.commandrunner

import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files

import com.daldatix.args.ArgsParser
import com.daldatix.metrics.Metric
import com.typesafe.scalalogging.Logger
import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.CollectorCommandDslCompilerFactory
import daldatix.collector.commands.execution.{ CommandExecutionResult, InterrogationCommandExecutionResult, MonitoringCommandExecutionResult }
import daldatix.collector.commands.parsing.{ CollectorParser, CollectorParserResult, InterrogationParserResult, MonitoringParserResult }
import daldatix.collector.commands.{ CollectorCommand, CollectorInterrogationCommand }
import daldatix.collector.helpers.CommandExecutionHelper

import scala.util.{ Failure, Success, Try }

/**
 * Runs a command on recorded device output: its parsers read the input sections in place of the
 * remote operations' outputs. The exit code is non-zero on a failure or a difference from the
 * expected output.
 */
object CommandRunnerApp extends App {
  private val exitCode = run(args)
  Console.out.flush()
  sys.exit(exitCode)

  // App's body (and so any val of this object) runs only from main: the run stays callable by
  // itself, with everything it needs in defs.
  def run(args: Seq[String]): Int = new CommandRunnerArgsParser().parseArgs(args) match {
    case None => 1
    case Some(config) =>
      val logger = new CommandRunnerLoggerFactory().createLogger(config.logging.verbose, config.logging.outputFile)
      val serializer = new CommandRunnerDataSerializer()
      val time = System.currentTimeMillis()
      val outcome = for {
        command <- new CollectorCommandDslCompilerFactory(xmlParserCacheSize).createFullCompiler().compile(read(config.commandFile))
        inputs <- Try(serializer.readInputs(read(config.inputFile)))
        output <- execute(command, inputs, time, logger)
        expected <- Try(config.expectedFile.map(file => serializer.readOutput(read(file), time)))
      } yield (output, expected)

      outcome match {
        case Failure(t) =>
          logger.error(s"Failed: ${t.getMessage}")
          1
        case Success((output, expected)) =>
          println(serializer.writeOutput(output))
          val diff = expected.map(differences(output, _)).getOrElse(Seq())
          diff.foreach(logger.error(_))
          if (diff.isEmpty) 0 else 1
      }
  }

  private def xmlParserCacheSize = 100

  private def read(file: File) = new String(Files.readAllBytes(file.toPath), UTF_8)

  /**
   * The first step parses the first section; each later step parses the next section once per
   * combination of the dynamic variables of each run of the step before, with that section's
   * variables. The command's result joins the results of every run.
   */
  private def execute(command: CollectorCommand, inputs: Seq[CommandRunnerInput], time: Long, logger: Logger): Try[CommandRunnerOutput] = {
    val sections = inputs.iterator

    // Each fold value holds the results so far and how many runs the next step takes.
    val runs = command.steps.map(_.parser).zipWithIndex.foldLeft(Try((Seq[CollectorParserResult](), 1))) {
      case (previous, (parser, index)) => previous.flatMap { case (results, count) =>
        Try((1 to count).map { _ =>
          if (!sections.hasNext) throw GenericFailure(s"No input section left for step ${index + 1}")
          val input = sections.next()
          // The runner only has text, so every parser is given its section as a String.
          val result = parser.asInstanceOf[CollectorParser[String]].parse(input.data, time, input.dynamicVariables).get
          logger.debug(s"Step ${index + 1} with ${input.dynamicVariables}: $result")
          result
        }).map(stepResults => (results ++ stepResults, stepResults.map(r => CommandExecutionHelper.calculateCombinations(r.dynamicVariables).size).sum))
      }
    }

    runs.map { case (all, _) =>
      val result: CommandExecutionResult = command match {
        case _: CollectorInterrogationCommand => InterrogationCommandExecutionResult(all.collect { case r: InterrogationParserResult => r.tags }.flatten.toMap)
        case _ => MonitoringCommandExecutionResult(all.collect { case r: MonitoringParserResult => r.metrics }.flatten.toSet)
      }
      CommandRunnerOutput(command.metadata.name, result)
    }
  }

  private def differences(actual: CommandRunnerOutput, expected: CommandRunnerOutput): Seq[String] = {
    val name = if (actual.commandName == expected.commandName) Seq() else Seq(s"Command: expected ${expected.commandName}, got ${actual.commandName}")
    name ++ ((expected.result, actual.result) match {
      case (MonitoringCommandExecutionResult(e), MonitoringCommandExecutionResult(a)) =>
        val ordering = new MetricOrdering
        def show(m: Metric) = s"${m.tags.toSeq.sorted.map { case (k, v) => s"$k=$v" }.mkString("{", ", ", "}")} ${m.value}"
        (e -- a).toSeq.sorted(ordering).map(m => s"Missing metric: ${show(m)}") ++
          (a -- e).toSeq.sorted(ordering).map(m => s"Unexpected metric: ${show(m)}")
      case (InterrogationCommandExecutionResult(e), InterrogationCommandExecutionResult(a)) =>
        (e.toSet -- a.toSet).toSeq.sorted.map(t => s"Missing tag: ${t._1} = ${t._2}") ++
          (a.toSet -- e.toSet).toSeq.sorted.map(t => s"Unexpected tag: ${t._1} = ${t._2}")
      case (e, a) => Seq(s"Expected ${e.getClass.getSimpleName}, got ${a.getClass.getSimpleName}")
    })
  }
}

class CommandRunnerArgsParser extends ArgsParser[CommandRunnerConfig] {
  def parseArgs(args: Seq[String]): Option[CommandRunnerConfig] = createParser().parse(args, CommandRunnerConfig())

  private def createParser() = {
    new scopt.OptionParser[CommandRunnerConfig]("command-runner") {
      head("Command runner: runs a collector command on recorded device output")
      help("help").text("prints this usage text")

      arg[File]("<command-file>").text("the file with the command").required()
        .validate(existing).action((x, c) => c.copy(commandFile = x))

      arg[File]("<input-file>").text("the recorded output, in sections each starting with #! INPUT({...dynamic variables...})").required()
        .validate(existing).action((x, c) => c.copy(inputFile = x))

      opt[File]("expected").text("a file with the expected output to compare the result with")
        .validate(existing).action((x, c) => c.copy(expectedFile = Some(x)))

      opt[Unit]("verbose").text("logs each step's runs and every library's debug messages")
        .action((_, c) => c.copy(logging = c.logging.copy(verbose = true)))

      opt[File]("log-file").text("logs to this file instead of the console")
        .action((x, c) => c.copy(logging = c.logging.copy(outputFile = Some(x))))

      private def existing(file: File) = if (file.isFile) success else failure(s"File not found: $file")
    }
  }
}

case class CommandRunnerConfig(commandFile: File = null, inputFile: File = null, expectedFile: Option[File] = None, logging: LoggingConfig = LoggingConfig())
