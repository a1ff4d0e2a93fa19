/*
 * Converts between the command runner's text format and typed inputs and outputs. readInputs
 * splits raw text at INPUT markers into sections, each paired with the variables parsed from its
 * marker's JSON. readOutput turns a JSON object into either an interrogation result of tags or a
 * monitoring result of metrics stamped with the given time. writeOutput builds the matching JSON
 * text by string concatenation.
 */
package daldatix.collector.commandrunner

import com.daldatix.metrics.{ ComplexMetric, DoubleMetric, Metric, TagsMap }
import daldatix.collector.commands.execution.{ CommandExecutionResult, InterrogationCommandExecutionResult, MonitoringCommandExecutionResult }
import spray.json._
import spray.json.DefaultJsonProtocol._

class CommandRunnerDataSerializer {
  import CommandRunnerDataSerializer.INPUT_REGEX

  def readInputs(rawInput: String): Seq[CommandRunnerInput] = {
    // Without any marker the whole text becomes one input with no variables.
    if (INPUT_REGEX.findFirstMatchIn(rawInput).isEmpty) Seq(CommandRunnerInput(Map[String, String](), rawInput))
    else {
      val dynamicVariablesSeq = INPUT_REGEX.findAllMatchIn(rawInput).map { case INPUT_REGEX(rawDynamicVariables) => rawDynamicVariables.parseJson.convertTo[Map[String, String]] }.toSeq
      // The text before the first marker is dropped by tail; split also drops trailing empty
      // sections, and zip then pairs only as many as the shorter sequence holds.
      val dataSeq = rawInput.split(INPUT_REGEX.toString()).tail

      dynamicVariablesSeq.zip(dataSeq).map { case (dynamicVariables, data) => CommandRunnerInput(dynamicVariables, data) }
    }
  }

  def readOutput(rawOutput: String, time: Long): CommandRunnerOutput = {
    val json = rawOutput.parseJson.asJsObject

    // A missing or non-string "command" field fails this pattern with a MatchError.
    val Seq(JsString(commandName)) = json.getFields("command")

    // The mere presence of a "tags" key selects the interrogation result over metrics.
    val result: CommandExecutionResult = if (json.getFields("tags").nonEmpty) InterrogationCommandExecutionResult(parseTags(json)) else {
      val Seq(JsArray(rawMetrics)) = json.getFields("metrics")
      val metrics = rawMetrics.map { raw =>
        val tags = parseTags(raw.asJsObject) -- Set("im.metric-type", "im.step")
        val Seq(rawValue) = raw.asJsObject.getFields("value")

        rawValue match {
          // A string value such as "3.5" becomes a DoubleMetric of 3.5, while "abc" fails
          // conversion and keeps its raw JSON in a ComplexMetric.
          case JsString(stringValue) => try {
            DoubleMetric(tags, stringValue.toDouble, time)
          } catch {
            case e: NumberFormatException => ComplexMetric(tags, rawValue, time)
          }
          case _ => ComplexMetric(tags, rawValue, time)
        }
      }
      MonitoringCommandExecutionResult(metrics.toSet)
    }

    CommandRunnerOutput(commandName, result)
  }

  def writeOutput(cmd: CommandRunnerOutput): String = {
    // Tags are sorted by key, and both key and value are escaped through JsString.
    def printTags(tags: TagsMap): String = tags.toSeq.sortBy(_._1).map { tag => s"""${JsString(tag._1).compactPrint}: ${JsString(tag._2).compactPrint}""" }.mkString(",")

    def metricToString(metric: Metric): String = metric match {
      case m: ComplexMetric => s"""{
                     |"tags": { ${printTags(m.tags)} },
                     |"value": ${m.value.compactPrint}
                }                          """.stripMargin
      case m: DoubleMetric => s"""{
                     |"tags": { ${printTags(m.tags)} },
                     |"value": "${m.value}"
           }""".stripMargin
    }

    val header = s"""
       |{ "command": ${JsString(cmd.commandName).compactPrint},
         """.stripMargin

    val body = cmd.result match {
      case InterrogationCommandExecutionResult(tags) =>
        s"""
           |"tags": { ${printTags(tags)} }
          """.stripMargin
      case MonitoringCommandExecutionResult(metrics) =>
        """
          |"metrics": [
        """.stripMargin + metrics.toSeq.map(metricToString).mkString(",") +
          """
            |]
          """.stripMargin
      // Other result types produce no body after the command header.
      case _ => ""
    }

    header + body +
      """
        |}
      """.stripMargin
  }

  private def parseTags(json: JsObject): Map[String, String] = json.getFields("tags") match {
    case Seq(rawTags: JsObject) => rawTags.convertTo[Map[String, String]]
    // An array of tag objects is merged, later objects winning on duplicate keys; reduce throws on
    // an empty array.
    case Seq(JsArray(rawTags)) => rawTags.map(_.asJsObject.convertTo[Map[String, String]]).reduce(_ ++ _)
    case Seq() => Map()
  }
}

object CommandRunnerDataSerializer {
  // Marks the start of an input section and its line break; the group holds the JSON object of its dynamic variables
  private val INPUT_REGEX = "\\#\\!\\sINPUT\\((\\{.*\\})\\)\\R?".r
}

case class CommandRunnerInput(dynamicVariables: Map[String, String], data: String)

case class CommandRunnerOutput(commandName: String, result: CommandExecutionResult)
