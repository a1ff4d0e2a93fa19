/*
 * Defines "XML" as the constant name string for the XML data-tree parser.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.xml

object XmlParserDslCompiler {
  val PARSER_NAME = "XML"
}
