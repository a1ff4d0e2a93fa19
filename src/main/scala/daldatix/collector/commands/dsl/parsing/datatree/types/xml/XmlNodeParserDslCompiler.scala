package daldatix.collector.commands.dsl.parsing.datatree.types.xml

import daldatix.collector.commands.dsl.parsing.datatree.{ LineOmitterDslCompiler, NodeParserDslCompiler }
import daldatix.collector.commands.parsing.datatree.types.xml.{ StringToXmlParser, XmlVtdNode }
import net.jcazevedo.moultingyaml._

import scala.reflect.runtime.universe._
import scala.util.Try

/**
 * Verifies and compiles a YAML describing the logic to How to transform a text document to XML.
 *
 * @param lineOmitterCompiler The compiler used to parse a [[daldatix.collector.commands.parsing.datatree.LineOmitter]]
 */
class XmlNodeParserDslCompiler(lineOmitterCompiler: LineOmitterDslCompiler) extends NodeParserDslCompiler[String, XmlVtdNode] {
  /**
   * Perform the actual conversion of the YAML code.
   *
   * @param yaml The YAML configuration element.
   * @return A [[daldatix.collector.commands.parsing.datatree.NodeParser]] if the line omitter could be compiled
   */
  override def compile(yaml: YamlValue): Try[StringToXmlParser] = {
    lineOmitterCompiler.compile(yaml).map {
      omitter => new StringToXmlParser(omitter)
    }
  }

  /**
   * The type tag of the input type of the [[daldatix.collector.commands.parsing.datatree.NodeParser]]
   */
  override def inputTypeTag: TypeTag[String] = typeTag[String]
}
