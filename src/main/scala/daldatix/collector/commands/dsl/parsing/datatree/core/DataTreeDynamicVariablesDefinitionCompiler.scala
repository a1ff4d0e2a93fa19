package daldatix.collector.commands.dsl.parsing.datatree.core

import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.parsing.datatree.NodeContextDslCompiler
import daldatix.collector.commands.dsl.parsing.datatree.transformer.DataTreeRowTransformationMapDslCompiler
import daldatix.collector.commands.parsing.datatree.{DynamicVariableKey, RowKey}
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformer.RowTransformationMap
import daldatix.collector.commands.parsing.datatree.walk.DataTreeWalkOperator
import daldatix.collector.helpers.YamlHelper
import net.jcazevedo.moultingyaml._

import scala.util.{Failure, Success, Try}

class DataTreeDynamicVariablesDefinitionCompiler[Node] private[core](
	contextCompiler: NodeContextDslCompiler[Node],
	transformationCompiler: DataTreeRowTransformationMapDslCompiler,
	definitionValidator: DataTreeDefinitionValidator) {
	def this(contextCompiler: NodeContextDslCompiler[Node],
	         transformationCompiler: DataTreeRowTransformationMapDslCompiler) =
		// The public constructor always builds its own validator and passes it the
		// DynamicVariableKey class.
		this(contextCompiler, transformationCompiler, new DataTreeDefinitionValidator(false, Set(classOf[DynamicVariableKey])))

	/**
		* Compiles YAML object in the format of the 'dynamic variable' section.
		*/
	def compile(commandName: String,
	            yaml: YamlValue,
	            vars: Map[String, String],
	            precedingDynamicVariables: Set[String]): Try[Option[DataTreeDynamicVariablesDefinition[Node]]] = {
		YamlHelper.getYamlValue(yaml, DataTreeDynamicVariablesDefinitionCompiler.KEYWORD_DYNAMIC_VARIABLES_SECTION) match {
			case Some(yamlObject: YamlObject) =>
				// Each step runs only if the previous one succeeded, and the first Failure is
				// returned. The context compiles first because its walk keys, plus the preceding
				// dynamic variables wrapped as DynamicVariableKey, are the keys the transformation
				// rows may refer to.
				for {
					// Get context
					context <- contextCompiler.compile(yamlObject, vars)

					// Process the rows
					transformationMap <- transformationCompiler.compile(commandName, yamlObject, vars, precedingDynamicVariables.map(DynamicVariableKey) ++ context.rowKeyToOperator.keySet)

					// Validate
					_ <- definitionValidator.validate(
						context,
						transformationMap)
				} yield {
					Some(DataTreeDynamicVariablesDefinition[Node](
						context.rowKeyToOperator,
						transformationMap))
				}

			// The section exists but is not a mapping, such as a scalar or a list, so compilation
			// fails.
			case Some(_) => Failure(GenericFailure(s"'${DataTreeDynamicVariablesDefinitionCompiler.KEYWORD_DYNAMIC_VARIABLES_SECTION}' section is not in key-value format"))
			// A missing section is not an error: it yields Success(None).
			case _ => Success(None)
		}
	}
}

object DataTreeDynamicVariablesDefinitionCompiler{
	private[core] val KEYWORD_DYNAMIC_VARIABLES_SECTION = "_dynamic_vars"
}

/**
 * allKeys is a set union, so a key defined in both maps appears once.
 */
case class DataTreeDynamicVariablesDefinition[Node](
	/**
		* This set of operators is responsible for walking the tree of nodes with known keys yielding a flat map of RowKey -> DataNode.
		*/
	walkMap: Map[RowKey, DataTreeWalkOperator[Node]],

	/**
		* This map contains the row key -> operator chain definitions which will transform the initial set of data rows.
		*/
	transformationMap: RowTransformationMap) {

	/**
		* Returns all of the keys defined in this definition section.
		*/
	def allKeys: Set[RowKey] = walkMap.keySet ++ transformationMap.keySet
}
