/*
 * Builds a DataTreeParserDslCompiler for XML documents by wiring together YAML parsing, variable,
 * monitoring and interrogation compilers, an XML node parser and a rows parser. A single
 * XmlChildExtractor, sized by the caller's xpath cache size, is shared by the XML walk operator
 * compilers and by the DataTreeWalker used in row parsing. Walk operators are chosen by keyword
 * and wrapped in a node context compiler. That context compiler and an awk-based transformation
 * compiler are reused by the metric, dynamic-variable and interrogation compilers.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.xml

import daldatix.collector.commands.dsl.YamlParser
import daldatix.collector.commands.dsl.parsing.awk.DaldatixAwkCompilerFactory
import daldatix.collector.commands.dsl.parsing.datatree.{ConstantWalkOperatorDslCompiler, DataTreeDslVariablesCompiler, KeyValueWalkOperatorDslCompiler, LineOmitterDslCompiler, NodeContextDslCompiler}
import daldatix.collector.commands.dsl.parsing.datatree.core.{DataTreeDynamicVariablesDefinitionCompiler, DataTreeInterrogationDslCompiler, DataTreeMetricDefinitionCompiler, DataTreeMonitoringDslCompiler, DataTreeParserDslCompiler}
import daldatix.collector.commands.dsl.parsing.datatree.transformer.{AwkTransformOperatorCompiler, DataTreeRowTransformationMapDslCompiler}
import daldatix.collector.commands.parsing.datatree.RowsParser
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformer
import daldatix.collector.commands.parsing.datatree.types.xml._
import daldatix.collector.commands.parsing.datatree.walk.DataTreeWalker

class XmlParserDslCompilerFactory {
  def create(xpathCacheSize: Int): DataTreeParserDslCompiler[String, XmlVtdNode] = {
    // One extractor instance serves every XML operator compiler and the walker below, so all of
    // them use the same cache size.
    val childExtractor = new XmlChildExtractor(xpathCacheSize)
    // A YAML key picks its operator compiler from this table; for example, a "_sum" key is
    // compiled by XmlSumOperatorDslCompiler, which reads text through the shared extractor.
    val walkOperatorCompiler = new KeyValueWalkOperatorDslCompiler(Map(
      ConstantWalkOperatorDslCompiler.KEYWORD -> new ConstantWalkOperatorDslCompiler[XmlVtdNode](),
      XmlTextOperatorDslCompiler.KEYWORD -> new XmlTextOperatorDslCompiler(childExtractor),
      XmlAttributeOperatorDslCompiler.KEYWORD -> new XmlAttributeOperatorDslCompiler(childExtractor),
      XmlCountOperatorDslCompiler.KEYWORD -> new XmlCountOperatorDslCompiler(childExtractor),
      XmlNameOpeartorDslCompiler.KEYWORD -> new XmlNameOpeartorDslCompiler(childExtractor),
      XmlSumOperatorDslCompiler.KEYWORD -> new XmlSumOperatorDslCompiler(childExtractor)
    ))
    val contextCompiler = new NodeContextDslCompiler(walkOperatorCompiler)
    // Row transformations are compiled as awk programs through the Daldatix awk compiler.
    val transformationCompiler = new DataTreeRowTransformationMapDslCompiler(new AwkTransformOperatorCompiler(DaldatixAwkCompilerFactory.create()))
    // Built once and handed to both the monitoring and the interrogation compilers, so both
    // compile dynamic variables the same way.
    val dynamicVariablesCompiler = new DataTreeDynamicVariablesDefinitionCompiler(contextCompiler, transformationCompiler)

    new DataTreeParserDslCompiler(
      new YamlParser,
      new DataTreeDslVariablesCompiler,
      new DataTreeMonitoringDslCompiler(
        new DataTreeMetricDefinitionCompiler(contextCompiler, transformationCompiler),
        dynamicVariablesCompiler
      ),
      new DataTreeInterrogationDslCompiler(contextCompiler, transformationCompiler, dynamicVariablesCompiler),
      new XmlNodeParserDslCompiler(
        new LineOmitterDslCompiler()
      ),
      new RowsParser(new DataTreeWalker(childExtractor), new DataTreeRowTransformer)
    )
  }
}
