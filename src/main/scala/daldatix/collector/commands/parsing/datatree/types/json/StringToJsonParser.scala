/*
 * Parses raw JSON text into a tree that JsonPath can read: the text first passes through the line
 * omitter, then the root "$" is read, and any non-fatal error fails the result.
 */
package daldatix.collector.commands.parsing.datatree.types.json

import com.jayway.jsonpath.JsonPath
import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.{LineOmitter, NodeParser}

import scala.util.Try
import scala.util.control.NonFatal

class StringToJsonParser(lineOmitter: LineOmitter) extends NodeParser[String, Any] {
  override def parse(rawJson: String): Try[Any] = Try {
    val jsonToParse = lineOmitter.omit(rawJson)

    JsonPath.parse(jsonToParse).read[Any]("$")
  } recover {
    // Throwing inside recover yields a Failure that carries this GenericFailure, with the original
    // error as its cause.
    case NonFatal(e) => throw new GenericFailure("Failed to parse JSON", Some(e))
  }
}
