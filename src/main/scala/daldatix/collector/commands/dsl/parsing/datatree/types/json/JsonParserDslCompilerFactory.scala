/*
 * Builds the whole object graph of the JSON data-tree DSL compiler. One JsonChildExtractor is
 * shared by the count, value and sum operator compilers and by the DataTreeWalker used when rows
 * are parsed, so compiling and walking navigate through the same instance. One context compiler
 * and one transformation compiler are likewise shared by the metric, dynamic-variable and
 * interrogation compilers.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.json

import daldatix.collector.commands.dsl.YamlParser
import daldatix.collector.commands.dsl.parsing.awk.DaldatixAwkCompilerFactory
import daldatix.collector.commands.dsl.parsing.datatree.core._
import daldatix.collector.commands.dsl.parsing.datatree.transformer.{AwkTransformOperatorCompiler, DataTreeRowTransformationMapDslCompiler}
import daldatix.collector.commands.dsl.parsing.datatree._
import daldatix.collector.commands.parsing.datatree.RowsParser
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformer
import daldatix.collector.commands.parsing.datatree.types.json.JsonChildExtractor
import daldatix.collector.commands.parsing.datatree.walk.DataTreeWalker

/**
	* This factory facilitates the instantiation of the Json DSL compiler.
	*/
class JsonParserDslCompilerFactory {
	/**
	 * Each call builds a new, separate graph; nothing is kept between calls.
	 */
	def create(): DataTreeParserDslCompiler[String, Any] = {
		val childExtractor = new JsonChildExtractor()

		// Operator compilers are looked up by their KEYWORD constants; if two keywords were equal,
		// the later Map entry would silently replace the earlier one.
		val walkOperatorCompiler = new KeyValueWalkOperatorDslCompiler[Any](
			Map(
				ConstantWalkOperatorDslCompiler.KEYWORD -> new ConstantWalkOperatorDslCompiler[Any](),
				JsonCountOperatorDslCompiler.KEYWORD -> new JsonCountOperatorDslCompiler(childExtractor),
				JsonValueOperatorDslCompiler.KEYWORD -> new JsonValueOperatorDslCompiler(childExtractor),
				JsonSumOperatorDslCompiler.KEYWORD -> new JsonSumOperatorDslCompiler(childExtractor)
			)
		)
		val contextCompiler = new NodeContextDslCompiler(walkOperatorCompiler)
		// Row transformations are AWK code, compiled by the compiler that
		// DaldatixAwkCompilerFactory.create() returns.
		val transformationCompiler = new DataTreeRowTransformationMapDslCompiler(new AwkTransformOperatorCompiler(DaldatixAwkCompilerFactory.create()))
		// This one instance is passed both to the monitoring compiler and to the interrogation
		// compiler.
		val dynamicVariablesCompiler = new DataTreeDynamicVariablesDefinitionCompiler(contextCompiler, transformationCompiler)
		new DataTreeParserDslCompiler(
			new YamlParser(),
			new DataTreeDslVariablesCompiler(),
			new DataTreeMonitoringDslCompiler(
				new DataTreeMetricDefinitionCompiler(contextCompiler, transformationCompiler),
				dynamicVariablesCompiler
			),
			new DataTreeInterrogationDslCompiler(contextCompiler, transformationCompiler, dynamicVariablesCompiler),
			new JsonNodeParserDslCompiler(new LineOmitterDslCompiler()),
			new RowsParser(new DataTreeWalker[Any](childExtractor), new DataTreeRowTransformer())
		)
	}
}
