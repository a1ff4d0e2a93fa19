package daldatix.collector.commands.dsl.parsing.datatree.types.json

import daldatix.collector.commands.dsl.parsing.datatree.{LineOmitterDslCompiler, NodeParserDslCompiler}
import daldatix.collector.commands.parsing.datatree.types.json.StringToJsonParser
import net.jcazevedo.moultingyaml._

import scala.reflect.runtime.universe._
import scala.util.Try

/**
 * Verifies and compiles a YAML describing the logic to How to transform a text document to JSON.
 */
class JsonNodeParserDslCompiler(lineOmitterCompiler: LineOmitterDslCompiler) extends NodeParserDslCompiler[String, Any] {
  /**
   * Perform the actual conversion of the YAML code.
   *
   * @param yaml The YAML configuration element.
   * @return A [[daldatix.collector.commands.parsing.datatree.NodeParser]] if the line omitter could be compiled
   */
  override def compile(yaml: YamlValue): Try[StringToJsonParser] = {
    lineOmitterCompiler.compile(yaml).map {
      omitter => new StringToJsonParser(omitter)
    }
  }

  /**
   * The type tag of the input type of the [[daldatix.collector.commands.parsing.datatree.NodeParser]]
   */
  override def inputTypeTag: TypeTag[String] = typeTag[String]
}
