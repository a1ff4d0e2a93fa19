/*
 * Turns a raw input into metrics and dynamic variables. The raw value is parsed into a root node.
 * Each metric definition pulls rows from that node and converts them into double, complex or
 * array-of-complex metrics, while a separate parser extracts dynamic variables from the same node.
 * A definition whose row parsing or conversion fails is dropped rather than failing the whole
 * parse.
 */
package daldatix.collector.commands.parsing.datatree

import com.daldatix.TryHelper._
import com.daldatix.metrics.{ComplexMetric, DoubleMetric, Metric}
import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.parsing.datatree.core._
import daldatix.collector.commands.dsl.parsing.datatree.core.DataTreeMetricDefinition._
import daldatix.collector.commands.parsing.{MonitoringParser, MonitoringParserResult}
import spray.json._

import scala.util.{Failure, Success, Try}

class DataTreeMonitoringParser[Raw, Node](
                                           nodeParser: NodeParser[Raw, Node],
                                           rowsParser: RowsParser[Node],
                                           metricDefinitions: Set[DataTreeMetricDefinition[Node]],
                                           dynamicVariablesParser: DataTreeDynamicVariablesParser[Node],
                                           isNoMetricsAllowed: Boolean
                                         ) extends MonitoringParser[Raw] {

  /**
    * Parses a complete tree into metrics and dynamic variables
    */
  override def parse(rawNode: Raw, time: Long, dynamicVariables: Map[String, String]): Try[MonitoringParserResult] = {
    // If the raw value can't be parsed into a node, the failure is returned and no tree parsing
    // happens.
    for {
      rootNode <- nodeParser.parse(rawNode)
      result <- parseTree(rootNode, time, dynamicVariables)
    } yield result
  }

  override def parsedVariablesKeys: Set[String] = dynamicVariablesParser.parsedVariablesKeys

  private def parseTree(rootNode: Node, time: Long, dynamicVariables: Map[String, String]): Try[MonitoringParserResult] = {
    def toParserResult(metrics: Set[Metric], vars: Map[String, Set[String]]): Try[MonitoringParserResult] = {
      // With no metrics and no variables the result succeeds only when isNoMetricsAllowed is true;
      // otherwise it fails with the tree in the message.
      if (metrics.nonEmpty || isNoMetricsAllowed || vars.nonEmpty) {
        Success(MonitoringParserResult(metrics, vars))
      } else {
        Failure(GenericFailure(s"No metrics nor dynamic variables were parsed from the tree: $rootNode"))
      }
    }

    // Each definition is evaluated independently against the same root node, producing one Try per
    // definition.
    val metricsAttempts = metricDefinitions.map { definition =>
      for {
        rows <- rowsParser.parse(rootNode, definition.rootContext, definition.transformationMap, dynamicVariables, time)
        metrics <- toMetrics(rootNode, definition, rows, time)
      } yield metrics
    }

    // definitions that failed to parse are discarded
    val metrics = metricsAttempts.filter(_.isSuccess).flattenAttempts
    // A failure from the dynamic variables parser fails the whole result even if metrics were
    // parsed.
    for {
      metrics <- metrics
      dynamics <- dynamicVariablesParser.parse(rootNode, time, dynamicVariables)
      result <- toParserResult(metrics.flatten, dynamics)
    } yield result
  }

  private def toMetrics(rootNode: Node, definition: DataTreeMetricDefinition[Node], rows: RowSet, time: Long): Try[Set[Metric]] =
    // The definition's value kind alone picks the conversion; the rows are passed through
    // unchanged.
    definition.valueDefinition match {
      case DoubleDefinition => toDoubleMetrics(rows, time)
      case ComplexDefinition(isArray) =>
        if (isArray) toArrayComplexMetrics(rows, time)
        else toNonArrayComplexMetrics(rows, time)

    }

  private def toDoubleMetrics(rows: RowSet, time: Long): Try[Set[Metric]] = {
    def toMetric(row: Row): Try[Metric] = {
      val tags = toTags(row)

      // A row without the double value entry becomes a failure that names the row.
      row.get(DoubleValueKey) match {
        case None => Failure(GenericFailure(s"Couldn't find double value in row: $row"))
        case Some(value) => {
          Try {
            val double = value.toDouble
            DoubleMetric(tags, double, time)
          }.recover {
            // Throwing inside recover turns the attempt into a Failure carrying this message;
            // other exceptions stay as they were.
            case ex: NumberFormatException => throw GenericFailure(s"Couldn't parse value ('$value') to double in row: $row")
          }
        }
      }
    }

    rows.map(toMetric(_)).flattenAttempts
  }

  private def toNonArrayComplexMetrics(rows: RowSet, time: Long): Try[Set[Metric]] = {
    def toMetric(row: Row): Try[ComplexMetric] = {
      val tags = toTags(row)

      extractComplexValue(row).map(ComplexMetric(tags, _, time))
    }

    rows.map(toMetric(_)).flattenAttempts.map(_.toSet)
  }

  private def toArrayComplexMetrics(rows: RowSet, time: Long): Try[Set[Metric]] = {
    // Rows with identical tag maps are merged. For example, two rows tagged only host=a become one
    // metric whose value is a JsArray of two objects.
    val metricAttempts = rows.groupBy(toTags).map { case (tags, arrayRows) =>
      val complexValues = arrayRows.map { row =>
        extractComplexValue(row)
      }.flattenAttempts

      complexValues.map(values => ComplexMetric(tags, JsArray(values.toVector), time))
    }

    metricAttempts.flattenAttempts.map(_.toSet)
  }

  private def extractComplexValue(row: Row): Try[JsObject] = {
    // Only entries whose key matches ComplexValueKey contribute, and every value is wrapped as a
    // JsString, so numeric text stays a string.
    val complexValue = row.collect { case (ComplexValueKey(name), value) =>
      (name -> JsString(value))
    }
    if (complexValue.isEmpty) Failure(GenericFailure(s"Couldn't find any complex value in row: $row"))
    else Success(JsObject(complexValue))
  }

  /**
   * Only entries matching TagKey become tags; value entries are ignored here.
   */
  private def toTags(row: Row): Map[String, String] = row.collect {
    case (TagKey(key), value) => key -> value
  }
}
