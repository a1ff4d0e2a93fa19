/*
 * Builds the compiler chain for SNMP data-tree parsers. The factory registers the constant and
 * _oid walk-operator compilers, shares one context compiler and one transformation compiler across
 * the metric, dynamic-variable and interrogation compilers, and pairs them with a custom walker
 * inside a RowsParser. The walker turns a scalar response into one row. It splits a table response
 * into single-row tables so each operator sees exactly one row.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.snmp

import java.util

import com.daldatix.server.snmp.SNMPTable
import daldatix.collector.clients.snmp.{SnmpResponse, SnmpScalarResponse, SnmpTableResponse}
import daldatix.collector.commands.dsl.YamlParser
import daldatix.collector.commands.dsl.parsing.awk.DaldatixAwkCompilerFactory
import daldatix.collector.commands.dsl.parsing.datatree.core._
import daldatix.collector.commands.dsl.parsing.datatree.transformer.{AwkTransformOperatorCompiler, DataTreeRowTransformationMapDslCompiler}
import daldatix.collector.commands.dsl.parsing.datatree.{ConstantWalkOperatorDslCompiler, DataTreeDslVariablesCompiler, KeyValueWalkOperatorDslCompiler, NodeContextDslCompiler}
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformer
import daldatix.collector.commands.parsing.datatree.walk.{DataTreeWalkOperator, DataTreeWalker, NodeContext}
import daldatix.collector.commands.parsing.datatree.{RowKey, RowsParser}

import scala.collection.JavaConverters._

object SnmpParserDslCompiler {
  val PARSER_NAME = "SNMP"
}

class SnmpParserDslCompilerFactory {
  def create(): DataTreeParserDslCompiler[SnmpResponse, SnmpResponse] = {
    // The map key is the YAML keyword that selects each operator compiler, so only these two
    // operator keywords are recognised in SNMP contexts.
    val walkOperatorCompiler = new KeyValueWalkOperatorDslCompiler[SnmpResponse](Map(
      ConstantWalkOperatorDslCompiler.KEYWORD -> new ConstantWalkOperatorDslCompiler[SnmpResponse],
      SnmpOidOperatorDslCompiler.KEYWORD -> new SnmpOidOperatorDslCompiler)
    )

    val treeWalker = new DataTreeWalker[SnmpResponse](null) {
      override def walk(node: SnmpResponse, context: NodeContext[SnmpResponse]): Set[Map[RowKey, String]] = {
        val operators = context.rowKeyToOperator

        // each operator is evaluated against the node; if it yields more than one value, pick the first.
        node match {
          case snmpScalarResponse : SnmpScalarResponse => {
            // eval returns a Set per key, and head keeps one element of it. An operator that
            // yields an empty set makes head throw.
            val row = operators.map { case (key, op) => (key, op.eval(snmpScalarResponse)) }.mapValues(_.head)
            Set(row)
          }
          case SnmpTableResponse(_, table) => {
            // Each table row becomes its own row map. The final toSet merges rows with identical
            // key-to-value maps, so two table rows producing equal values count once.
            snmpTableToRows(table).map(row => processRow(row, context.rowKeyToOperator).mapValues(_.head)).toSet
          }
        }
      }

      // The single-row table is wrapped as an SnmpTableResponse with an empty first field, so
      // operators written against responses can evaluate it.
      private def processRow(row: SNMPTable, rowKeyToOperator: Map[RowKey, DataTreeWalkOperator[SnmpResponse]]): Map[RowKey, Set[String]] = rowKeyToOperator.map {
        case (key, op) =>
          key -> op.eval(SnmpTableResponse("", row))
      }

      /**
       * Convert SNMPTable to Seq[SNMPTable], where each SNMPTable has a single row
       */
      private def snmpTableToRows(table: SNMPTable): Seq[SNMPTable] =
        // Each row map goes into a fresh one-element ArrayList. For example, a table with three
        // rows yields three SNMPTables of one row each.
        table.getRows.asScala.map { m: util.Map[String, com.daldatix.server.snmp.SNMPValue] =>
          val rows = new util.ArrayList[util.Map[String, com.daldatix.server.snmp.SNMPValue]]()
          rows.add(m)
          new SNMPTable(rows)
        }
    }

    val contextCompiler = new NodeContextDslCompiler[SnmpResponse](walkOperatorCompiler)
    val transformationCompiler = new DataTreeRowTransformationMapDslCompiler(new AwkTransformOperatorCompiler(DaldatixAwkCompilerFactory.create()))
    val dynamicVariablesCompiler = new DataTreeDynamicVariablesDefinitionCompiler[SnmpResponse](contextCompiler, transformationCompiler)

    // The same contextCompiler and transformationCompiler instances feed every section, so
    // metrics, interrogations and dynamic variables resolve the same operator keywords and
    // transformations.
    new DataTreeParserDslCompiler(
      new YamlParser,
      new DataTreeDslVariablesCompiler,
      new DataTreeMonitoringDslCompiler[SnmpResponse](new DataTreeMetricDefinitionCompiler[SnmpResponse](contextCompiler, transformationCompiler), dynamicVariablesCompiler),
      new DataTreeInterrogationDslCompiler[SnmpResponse](contextCompiler, transformationCompiler, dynamicVariablesCompiler),
      new SnmpNodeParserDslCompiler,
      new RowsParser(treeWalker, new DataTreeRowTransformer)
    )
  }
}
