/*
 * Compiles DSL text into parsers for tree-shaped data, either for monitoring or for interrogation.
 * Each compile method parses the text to YAML, then compiles variables and a node parser from it.
 * It hands the YAML and variables to the matching section compiler and builds the parser around
 * the injected rows parser.
 */
package daldatix.collector.commands.dsl.parsing.datatree.core

import daldatix.collector.commands.dsl.YamlParser
import daldatix.collector.commands.dsl.parsing.datatree.{DataTreeDslVariablesCompiler, NodeParserDslCompiler}
import daldatix.collector.commands.dsl.parsing.CollectorParserDslCompiler
import daldatix.collector.commands.parsing.datatree._
import scala.reflect.runtime.universe.TypeTag
import scala.util.Try

class DataTreeParserDslCompiler[Raw, Node](
  yamlParser: YamlParser,
  varsCompiler: DataTreeDslVariablesCompiler,
  monitoringCompiler: DataTreeMonitoringDslCompiler[Node],
  interrogationCompiler: DataTreeInterrogationDslCompiler[Node],
  nodeParserCompiler: NodeParserDslCompiler[Raw, Node],
  rowsParser: RowsParser[Node]) extends CollectorParserDslCompiler[Raw] {
  /**
   * The steps run in order inside Try, so the first failure is returned and later steps are
   * skipped; a YAML parse error means no variables or node parser are compiled.
   */
  override def compileMonitoringParser(commandName: String, dsl: String, precedingDynamicVariables: Set[String]): Try[DataTreeMonitoringParser[Raw, Node]] = {
    for {
      yaml <- yamlParser.parse(dsl)
      vars <- varsCompiler.compile(yaml)
      nodeParser <- nodeParserCompiler.compile(yaml)
      compiledDsl <- monitoringCompiler.compile(commandName, yaml, vars, precedingDynamicVariables)
    } yield {
      // The dynamic-variables parser reuses the same rowsParser as the metrics, with the
      // definition compiled from this DSL.
      new DataTreeMonitoringParser[Raw, Node](
        nodeParser = nodeParser,
        rowsParser = rowsParser,
        metricDefinitions = compiledDsl.metricDefinitions,
        dynamicVariablesParser = new DataTreeDynamicVariablesParser[Node](rowsParser, compiledDsl.dynamicVariablesDefinition),
        isNoMetricsAllowed = compiledDsl.isNoMetricsAllowed)
    }
  }
  override def compileInterrogationParser(commandName: String, dsl: String, precedingDynamicVariables: Set[String]): Try[DataTreeInterrogationParser[Raw, Node]] = {
    for {
      yaml <- yamlParser.parse(dsl)
      vars <- varsCompiler.compile(yaml)
      nodeParser <- nodeParserCompiler.compile(yaml)
      compiledDsl <- interrogationCompiler.compile(commandName, yaml, vars, precedingDynamicVariables)
    } yield new DataTreeInterrogationParser[Raw, Node](
      nodeParser = nodeParser,
      rowsParser = rowsParser,
      definition = compiledDsl.interrogationDefinition,
      dynamicVariablesParser = new DataTreeDynamicVariablesParser[Node](rowsParser, compiledDsl.dynamicVariablesDefinition))
  }

  /**
   * The input type is taken from the node parser compiler, so the reported Raw type is the one the
   * compiled node parser consumes.
   */
  override def inputType: TypeTag[Raw] = nodeParserCompiler.inputTypeTag
}
