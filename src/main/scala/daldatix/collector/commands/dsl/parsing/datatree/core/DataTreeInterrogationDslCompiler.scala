/*
 * Compiles one command's YAML into a CompiledDataTreeInterrogationDsl by chaining four
 * collaborators inside a Try for-comprehension. The node context compiler yields row keys and
 * their walk operators. Those keys, plus the preceding dynamic variable names, feed the
 * transformation compiler, and the two results are validated and paired into an optional
 * interrogation definition. Dynamic variables are compiled separately from the same YAML, and the
 * command is rejected only when both parts are absent.
 */
package daldatix.collector.commands.dsl.parsing.datatree.core

import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.parsing.datatree.NodeContextDslCompiler
import daldatix.collector.commands.dsl.parsing.datatree.transformer.DataTreeRowTransformationMapDslCompiler
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformer.RowTransformationMap
import daldatix.collector.commands.parsing.datatree.walk.{DataTreeWalkOperator, NodeContext}
import daldatix.collector.commands.parsing.datatree.{DynamicVariableKey, RowKey, TagKey}
import net.jcazevedo.moultingyaml._

import scala.util.{Failure, Success, Try}

class DataTreeInterrogationDslCompiler[Node] private[core](
    contextCompiler: NodeContextDslCompiler[Node],
    transformationCompiler: DataTreeRowTransformationMapDslCompiler,
    dynamicVariablesCompiler: DataTreeDynamicVariablesDefinitionCompiler[Node],
    definitionValidator: DataTreeDefinitionValidator) {

  def this(
      contextCompiler: NodeContextDslCompiler[Node],
      transformationCompiler: DataTreeRowTransformationMapDslCompiler,
      dynamicVariablesCompiler: DataTreeDynamicVariablesDefinitionCompiler[Node]) = {

    // Secondary constructor supplies the default validator, built with false and a set holding the
    // TagKey class.
    this(contextCompiler, transformationCompiler, dynamicVariablesCompiler, new DataTreeDefinitionValidator(false, Set(classOf[TagKey])))
  }

  def compile(commandName: String, yaml: YamlValue, vars: Map[String, String], precedingDynamicVariables: Set[String]): Try[CompiledDataTreeInterrogationDsl[Node]] = {
    for {
      context <- contextCompiler.compile(yaml, vars)
      // Transformations may refer to earlier commands' dynamic variables, wrapped as
      // DynamicVariableKey, and to every row key the context defines.
      transformationMap <- transformationCompiler.compile(commandName, yaml, vars, precedingDynamicVariables.map(DynamicVariableKey) ++ context.rowKeyToOperator.keySet)
      interrogationDefinition <- compileDefinition(context, transformationMap)
      // The first Failure short-circuits the chain, so context, transformation or validation
      // errors surface before dynamic variables are compiled.
      dynamicVariablesDefinition <- dynamicVariablesCompiler.compile(commandName, yaml, vars, precedingDynamicVariables)
      result <- compile(interrogationDefinition, dynamicVariablesDefinition)
    } yield result
  }

  private def compileDefinition(context: NodeContext[Node], transformationMap: RowTransformationMap): Try[Option[DataTreeInterrogationDefinition[Node]]] = {
    // No row keys and no transformations means no interrogation at all, so validation is skipped
    // and None is returned instead of an error.
    if (context.rowKeyToOperator.isEmpty && transformationMap.isEmpty) Success(None)
    else definitionValidator.validate(context, transformationMap).map { _ =>
      Some(DataTreeInterrogationDefinition(context.rowKeyToOperator, transformationMap))
    }
  }

  private def compile(
    interrogationDefinition: Option[DataTreeInterrogationDefinition[Node]],
    dynamicVariablesDefinition: Option[DataTreeDynamicVariablesDefinition[Node]]): Try[CompiledDataTreeInterrogationDsl[Node]] = {
    // Example: YAML defining only dynamic variables gives Success with interrogationDefinition
    // None, while YAML defining neither part ends here.
    if (interrogationDefinition.isEmpty && dynamicVariablesDefinition.isEmpty) Failure(GenericFailure("No interrogation nor dynamic variables were defined"))
    else Success(CompiledDataTreeInterrogationDsl(interrogationDefinition, dynamicVariablesDefinition))
  }

}

/**
  * The compiled result of a [[DataTreeInterrogationDslCompiler]].
  *
  * @param interrogationDefinition The definition for the data tree including the walk and transformation, if defined.
  * @param dynamicVariablesDefinition If the dynamic variables are defined, these are their definitions.
  */
case class CompiledDataTreeInterrogationDsl[Node](
                                                   interrogationDefinition: Option[DataTreeInterrogationDefinition[Node]],
                                                   dynamicVariablesDefinition: Option[DataTreeDynamicVariablesDefinition[Node]])

/**
 * Validated pairing of each row key's walk operator with the row transformations.
 */
case class DataTreeInterrogationDefinition[Node](walkMap: Map[RowKey, DataTreeWalkOperator[Node]], transformationMap: RowTransformationMap)
