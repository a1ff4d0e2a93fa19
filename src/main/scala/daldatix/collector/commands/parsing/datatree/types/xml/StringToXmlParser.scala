package daldatix.collector.commands.parsing.datatree.types.xml

import java.nio.charset.StandardCharsets

import com.ximpleware.VTDGen
import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.{LineOmitter, NodeParser}

import scala.util.Try
import scala.util.control.NonFatal

/**
 * Parses an XML document with VTD-XML, giving a node positioned at the root element.
 */
class StringToXmlParser(lineOmitter: LineOmitter) extends NodeParser[String, XmlVtdNode] {
  override def parse(rawXml: String): Try[XmlVtdNode] = Try {
    // Omitted lines are removed first; only the remainder is parsed.
    val generator = new VTDGen()
    generator.setDoc(lineOmitter.omit(rawXml).getBytes(StandardCharsets.UTF_8))
    generator.parse(false)

    XmlVtdNode(generator.getNav)
  } recover {
    // Any non-fatal error becomes a GenericFailure that keeps the cause.
    case NonFatal(e) => throw new GenericFailure("Failed to parse XML", Some(e))
  }
}
