/*
 * Turns a YAML monitoring section into a CompiledDataTreeMonitoringDsl that holds metric
 * definitions and an optional dynamic-variables definition. The metric entries come from either
 * the "_metrics" or the "_optional_metrics" section, never both. DataTreeMonitoringDslCompiler
 * chooses the section and sends each entry to DataTreeMetricDefinitionCompiler. It then compiles
 * dynamic variables from the same whole YAML, and the first Failure in the chain becomes the
 * result. Each metric entry is compiled into a node context and then a row transformation map. The
 * map is validated against the context and the entry gets a double or complex value definition.
 */
package daldatix.collector.commands.dsl.parsing.datatree.core

import com.daldatix.TryHelper._
import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.parsing.datatree.NodeContextDslCompiler
import daldatix.collector.commands.dsl.parsing.datatree.core.DataTreeMonitoringDslCompiler.MetricsYaml
import daldatix.collector.commands.dsl.parsing.datatree.transformer.DataTreeRowTransformationMapDslCompiler
import daldatix.collector.commands.parsing.datatree.{ComplexValueKey, DoubleValueKey, DynamicVariableKey, RowKey, TagKey}
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformer.RowTransformationMap
import daldatix.collector.commands.parsing.datatree.walk.NodeContext
import daldatix.collector.helpers.YamlHelper
import net.jcazevedo.moultingyaml.{YamlArray, YamlObject, YamlString, YamlValue}

import scala.util.{Failure, Success, Try}

object DataTreeMonitoringDslCompiler {
  private[core] val KEYWORD_METRICS = "_metrics"
  private[core] val KEYWORD_OPTIONAL_METRICS = "_optional_metrics"

  /**
   * isOptional is true when entries came from "_optional_metrics". It is also true when neither
   * section exists, because the metrics set is then empty.
   */
  private case class MetricsYaml(val metricsSet: Set[YamlValue], val isOptional: Boolean)
}

class DataTreeMonitoringDslCompiler[Node](metricDefinitionCompiler: DataTreeMetricDefinitionCompiler[Node],
                                          dynamicVariablesCompiler: DataTreeDynamicVariablesDefinitionCompiler[Node]) {

  /**
   * Steps run in a fixed order: extract the sections, compile each metric, then compile dynamic
   * variables. isOptional is passed on as isNoMetricsAllowed.
   */
  def compile(commandName: String, yaml: YamlValue, vars: Map[String, String], precedingDynamicVariables: Set[String]): Try[CompiledDataTreeMonitoringDsl[Node]] = {
    extractYamlNodes(yaml).flatMap(nodes => {
      compileDefinitions(commandName, nodes.metricsSet, vars, precedingDynamicVariables).flatMap(metricDefinitions => {
        dynamicVariablesCompiler.compile(commandName, yaml, vars, precedingDynamicVariables).flatMap(dynamicVariablesDefinition => {
          compile(metricDefinitions, dynamicVariablesDefinition, nodes.isOptional)
        })
      })
    })
  }

  private def extractYamlNodes(yaml: YamlValue): Try[MetricsYaml] = {
    def validateNotEmpty(nodes: Set[YamlValue]): Try[Set[YamlValue]] = {
      if (nodes.isEmpty) Failure(GenericFailure(s"No nodes were found under '${DataTreeMonitoringDslCompiler.KEYWORD_METRICS}' section"))
      else Success(nodes)
    }

    def extractMetricsSection(metricsKeyword: String): Try[Set[YamlValue]] = {
      YamlHelper.getYamlValue(yaml, metricsKeyword) match {
        // A missing section is not an error; it yields an empty set, which the caller uses to tell
        // which section was given.
        case None => Success(Set[YamlValue]())
        case Some(metricsYaml) => metricsYaml match {
          case YamlArray(array) => validateNotEmpty(array.toSet)
          // In map form only the values are compiled and the keys are dropped; identical entries
          // collapse into one because of the Set.
          case YamlObject(map) => validateNotEmpty(map.values.toSet)
          case other => Failure(GenericFailure(s"'${metricsKeyword}' section is not in key/value format nor in array format: ${other.prettyPrint}"))
        }
      }
    }

    val metricsYaml = extractMetricsSection(DataTreeMonitoringDslCompiler.KEYWORD_METRICS)
    val optionalMetricsYaml = extractMetricsSection(DataTreeMonitoringDslCompiler.KEYWORD_OPTIONAL_METRICS)
    // A Failure from either section is returned unchanged, so a malformed section fails even when
    // the other one is valid.
    Seq(metricsYaml, optionalMetricsYaml).flattenAttempts match {
      // For example, YAML with only "_optional_metrics" has empty metrics and matches here with
      // isOptional true. YAML with neither section also matches here, with an empty set.
      case Success(Seq(metrics, optionalMetrics)) if metrics.isEmpty => Success(MetricsYaml(optionalMetrics, true))
      case Success(Seq(metrics, optionalMetrics)) if optionalMetrics.isEmpty => Success(MetricsYaml(metrics, false))
      // Reached only when both sections have entries.
      case Success(Seq(metrics, optionalMetrics)) => Failure(GenericFailure(s"Parser must have only one of '${DataTreeMonitoringDslCompiler.KEYWORD_METRICS}' or '${DataTreeMonitoringDslCompiler.KEYWORD_OPTIONAL_METRICS}' sections"))
      case Failure(f) => Failure(f)
    }
  }

  private def compileDefinitions(commandName: String, nodes: Set[YamlValue], vars: Map[String, String], precedingDynamicVariables: Set[String]): Try[Set[DataTreeMetricDefinition[Node]]] = {
    // Each entry is compiled on its own against the same vars and preceding dynamic variables, and
    // flattenAttempts joins the results into one Try.
    val definitionAttempts = nodes.map(node => {
      metricDefinitionCompiler.compile(commandName, node, vars, precedingDynamicVariables)
    })

    definitionAttempts.flattenAttempts
  }

  private def compile(
    metricDefinitions: Set[DataTreeMetricDefinition[Node]],
    dynamicVariablesDefinition: Option[DataTreeDynamicVariablesDefinition[Node]],
    isNoMetricsAllowed: Boolean
  ): Try[CompiledDataTreeMonitoringDsl[Node]] = {
    // Having no metric definitions is accepted only when a dynamic-variables definition exists.
    if (metricDefinitions.isEmpty && dynamicVariablesDefinition.isEmpty) Failure(GenericFailure("No metrics nor dynamic variables were defined"))
    else Success(
      CompiledDataTreeMonitoringDsl(
        metricDefinitions,
        dynamicVariablesDefinition,
        isNoMetricsAllowed
      )
    )
  }
}

class DataTreeMetricDefinitionCompiler[Node] private[core](
                                              contextCompiler: NodeContextDslCompiler[Node],
                                              transformationCompiler: DataTreeRowTransformationMapDslCompiler,
                                              definitionValidator: DataTreeDefinitionValidator
) {
  /**
   * Supplies a default validator built from DoubleValueKey's object class, ComplexValueKey and
   * TagKey.
   */
  def this(contextCompiler: NodeContextDslCompiler[Node], transformationCompiler: DataTreeRowTransformationMapDslCompiler) = {
    this(
      contextCompiler,
      transformationCompiler,
      new DataTreeDefinitionValidator(
        true,
        Set(DoubleValueKey.getClass.asSubclass(classOf[RowKey]), classOf[ComplexValueKey]),
        Set(DoubleValueKey.getClass.asSubclass(classOf[RowKey]), classOf[ComplexValueKey]),
        Set(classOf[TagKey])
      )
    )
  }

  def compile(commandName: String, yaml: YamlValue, vars: Map[String, String], precedingDynamicVariables: Set[String]): Try[DataTreeMetricDefinition[Node]] = {

    contextCompiler.compile(yaml, vars).flatMap(context => {
      // The transformation may refer to earlier dynamic variables, wrapped as DynamicVariableKey,
      // and to every key the compiled context defines.
      transformationCompiler.compile(commandName, yaml, vars, precedingDynamicVariables.map(DynamicVariableKey(_)) ++ context.allKeys).flatMap(transformationMap => {
        // Only success matters here; the validator's value is ignored.
        definitionValidator.validate(context, transformationMap).flatMap(_ => {
          compileValueDefinition(context, transformationMap, yaml).map(valueDefinition => {
            DataTreeMetricDefinition(context, transformationMap, valueDefinition)
          })
        })
      })
    })
  }

  private def compileValueDefinition(context: NodeContext[Node], transformationMap: RowTransformationMap, yaml: YamlValue): Try[DataTreeMetricDefinition.ValueDefinition] = {
    // The context tree is searched recursively, but only the top-level keys of the transformation
    // map are checked.
    val hasDoubleKey = hasKey(context, _ == DoubleValueKey) || transformationMap.contains(DoubleValueKey)
    val hasComplexKey = hasKey(context, _.isInstanceOf[ComplexValueKey]) || transformationMap.keys.exists(_.isInstanceOf[ComplexValueKey])

    // Only the string "complex-array" is accepted for "_value". If the field is absent the result
    // is false, and any other value fails.
    val isComplexArrayAttempt: Try[Boolean] = YamlHelper.getYamlValue(yaml, DataTreeMetricDefinitionCompiler.KEYWORD_VALUE_TYPE) match {
      case Some(YamlString(typeName)) if DataTreeMetricDefinitionCompiler.KEYWORD_VALUE_TYPE_COMPLEX_ARRAY == typeName => Success(true)
      case None => Success(false)
      case Some(unknown) => Failure(GenericFailure(s"Not a valid value for field '${DataTreeMetricDefinitionCompiler.KEYWORD_VALUE_TYPE}': ${unknown}"))
    }

    // Trace: with "_value: complex-array" and no complex key, compilation fails. With
    // "complex-array", a complex key and a DoubleValueKey, the result is still DoubleDefinition.
    // With no keys of either kind and no "_value", the result is ComplexDefinition(false).
    isComplexArrayAttempt.flatMap(isComplexArray => {
      if (isComplexArray && !hasComplexKey) Failure(GenericFailure("Value type defined as complex-array but no complex value sections were found"))
      else if (hasDoubleKey) Success(DataTreeMetricDefinition.DoubleDefinition)
      else Success(DataTreeMetricDefinition.ComplexDefinition(isComplexArray))
    })
  }

  // Checks the keys of this context and, recursively, of all its child contexts
  private def hasKey(context: NodeContext[_], p: RowKey => Boolean): Boolean = {
    // The || short-circuits, so once a match is found the remaining children are not searched.
    def hasKeysInChildContexts: Boolean = context.childrenPathToContext.values.foldLeft(false)((found, child) => {
      found || hasKey(child, p)
    })

    (context.rowKeyToOperator.keySet.exists(p)) || hasKeysInChildContexts
  }
}

object DataTreeMetricDefinitionCompiler {
  private[core] val KEYWORD_VALUE_TYPE = "_value"
  private[core] val KEYWORD_VALUE_TYPE_COMPLEX_ARRAY = "complex-array"
}

case class CompiledDataTreeMonitoringDsl[Node](
  metricDefinitions: Set[DataTreeMetricDefinition[Node]],
  dynamicVariablesDefinition: Option[DataTreeDynamicVariablesDefinition[Node]],
  isNoMetricsAllowed: Boolean
)

case class DataTreeMetricDefinition[Node](rootContext: NodeContext[Node], transformationMap: RowTransformationMap, valueDefinition: DataTreeMetricDefinition.ValueDefinition)
object DataTreeMetricDefinition {
  sealed trait ValueDefinition
  /**
   * isArray is true only when "_value" was "complex-array".
   */
  final case class ComplexDefinition(val isArray: Boolean) extends ValueDefinition
  /**
   * Chosen whenever a DoubleValueKey occurs in the context tree or the transformation map.
   */
  object DoubleDefinition extends ValueDefinition
}
