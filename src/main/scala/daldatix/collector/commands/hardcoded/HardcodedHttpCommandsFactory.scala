/*
 * Builds two interrogation commands, one for plain http and one for https, each made of a single
 * step that pairs an HttpInterrogationOperation for its protocol with a parser of a Boolean
 * result. Both parsers turn true into one tag named after the protocol with value "true", turn
 * false into no tags, and always yield empty dynamic variables.
 */
package daldatix.collector.commands.hardcoded

import daldatix.collector.commands.parsing.{InterrogationParser, InterrogationParserResult}
import daldatix.collector.commands.remote.RemoteOperation
import daldatix.collector.commands.{CollectorInterrogationCommand, _}

import scala.util.{Success, Try}

/**
 * Factory for hardcoded commands
 */
class HardcodedHttpCommandsFactory extends HardcodedCommandsFactory {
  override def createCommands(): Set[CollectorCommand] = {

    val httpParser = new InterrogationParser[Boolean] {
      // Never fails: for example, data true gives tags Map("http" -> "true"), and data false gives
      // empty tags.
      override def parse(data: Boolean, time: Long, dynamicVariables: Map[String, String]): Try[InterrogationParserResult] = {
        Success(InterrogationParserResult(
          tags = data match {
            case true => Map("http" -> "true")
            case false => Map()
          },
          dynamicVariables = Map()
        ))
      }

      // Empty because parse never fills dynamicVariables.
      override def parsedVariablesKeys: Set[String] = Set(
      )
    }
    val httpsParser = new InterrogationParser[Boolean] {
      override def parse(data: Boolean, time: Long, dynamicVariables: Map[String, String]): Try[InterrogationParserResult] = {
        Success(InterrogationParserResult(
          tags = data match {
            case true => Map("https" -> "true")
            case false => Map()
          },
          dynamicVariables = Map()
        ))
      }

      override def parsedVariablesKeys: Set[String] = Set(
      )
    }
    // The protocol string given to each operation matches the tag key that its paired parser
    // emits.
    val httpStep = CollectorInterrogationCommandStep(HardcodedHttpCommandsFactory.HttpInterrogationOperation("http"), httpParser)
    val httpsStep = CollectorInterrogationCommandStep(HardcodedHttpCommandsFactory.HttpInterrogationOperation("https"), httpsParser)

    val metaHttp = CollectorInterrogationCommandMetadata("http-interrogation", "", EmptyRequirement)
    val metaHttps = CollectorInterrogationCommandMetadata("https-interrogation", "", EmptyRequirement)

    Set(
      CollectorInterrogationCommand(metaHttps, Seq(httpsStep)),
      CollectorInterrogationCommand(metaHttp, Seq(httpStep))
    )
  }
}

object HardcodedHttpCommandsFactory {

  /**
   * Declares no required tags, so the operation carries only its protocol string.
   */
  case class HttpInterrogationOperation(protocol: String) extends RemoteOperation {
    override def requiredTags: Map[String, String] = Map()
  }

}
