/*
 * Holds only the constant that names the JSON parser.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.json

object JsonParserDslCompiler {
	val PARSER_NAME = "JSON"
}
