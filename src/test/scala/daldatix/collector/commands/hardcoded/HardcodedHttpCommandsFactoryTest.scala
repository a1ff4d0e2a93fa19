/*
 * Checks that the hardcoded HTTP commands hold one probe per protocol, each named after it. A
 * probe's parser tags the protocol as true only when the probe result is true.
 */
package daldatix.collector.commands.hardcoded

import daldatix.collector.commands.CollectorInterrogationCommand
import daldatix.collector.commands.hardcoded.HardcodedHttpCommandsFactory.HttpInterrogationOperation
import daldatix.collector.commands.parsing.InterrogationParser
import org.junit.Assert._
import org.junit.Test

class HardcodedHttpCommandsFactoryTest {

  @Test
  def eachProtocolProbeTagsItsProtocolWhenReachable(): Unit = {
    val commands = new HardcodedHttpCommandsFactory().createCommands()
    val byProtocol = commands.map { case CollectorInterrogationCommand(metadata, Seq(step)) =>
      // The pattern fails the test if a step's remote isn't an HTTP interrogation operation.
      val HttpInterrogationOperation(protocol) = step.remote
      val parser = step.parser.asInstanceOf[InterrogationParser[Boolean]]
      // An unreachable result gives no tags.
      assertEquals(Map(), parser.parse(false, 0L, Map()).get.tags)
      protocol -> (metadata.name, parser.parse(true, 0L, Map()).get.tags)
    }.toMap
    assertEquals(Map(
      "http" -> ("http-interrogation", Map("http" -> "true")),
      "https" -> ("https-interrogation", Map("https" -> "true"))), byProtocol)
  }
}
