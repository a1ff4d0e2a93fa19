package daldatix.collector.commands.dsl.parsing.datatree.core

import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.parsing.datatree.core.DataTreeDefinitionValidator.{ KEY_TYPE, VALIDATION_RESULT }
import daldatix.collector.commands.dsl.parsing.datatree.transformer.DataTreeRowTransformationMapDslCompiler
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformer.RowTransformationMap
import daldatix.collector.commands.parsing.datatree.walk.NodeContext
import daldatix.collector.commands.parsing.datatree.{RowKey, TemporaryVariableKey}

import scala.util.{Failure, Success, Try}

/**
  * This class contains the logic to validate its constraints and will determine if a certain combination of keys is valid or not.
  */
class DataTreeDefinitionValidator(subContextAllowed: Boolean,
                                  mustHaveKeys: Set[KEY_TYPE],
                                  conflictingKeyTypes: Set[KEY_TYPE] = Set(),
                                  additionalValidKeys: Set[KEY_TYPE] = Set()) {

  /**
    * Validates that the following constraints apply:
    * 1. Non empty
    * 2. Groups are allowed in the context
    * 3. No temporary variables are defined in the transformation section
    * 4. All keys found are defined in the validation class as either: mandatory, conflicting or additional valid keys,
    *    or are temporary variable keys
    * 5. At least one key of the mandatory type exists
    * 6. Only a single type of a key out of the conflicting ones exists
    *
    * @param context        The context on which to run the validation
    * @param transformation The row transformation
    * @return An indication to whether or not the validation was successful
    */
  def validate(context: NodeContext[_], transformation: RowTransformationMap): VALIDATION_RESULT = {
    // Try short-circuits on the first Failure, so only the first broken rule is reported, and
    // later checks may assume the earlier ones passed.
    for {
      _ <- validateContextNotEmpty(context)
      _ <- validateSubContexts(context)
      _ <- validateNoTempInTransformation(transformation)
      _ <- validateOnlyAllowedKeys(context, transformation)
      _ <- validateMustHaveKeys(context, transformation)
      _ <- validateConflictingKeys(context, transformation)
    } yield {
      ()
    }
  }
  
  /**
    * This method is used to validate that the context isn't empty
    *
    * @param context The context on which to run the validation
    * @return An indication to whether or not the validation was successful
    */
  private def validateContextNotEmpty(context: NodeContext[_]): VALIDATION_RESULT = {
    // Only the top-level context is checked. A context holding only groups passes even if those
    // groups are empty.
    if (context.rowKeyToOperator.isEmpty && context.childrenPathToContext.isEmpty)
      Failure(GenericFailure("No traversal operators were defined"))
    else
      Success()
  }

  /**
    * This method is used to validate that groups weren't defined in case they aren't allowed
    *
    * @param context The context on which to run the validation
    * @return An indication to whether or not the validation was successful
    */
  private def validateSubContexts(context: NodeContext[_]): VALIDATION_RESULT = {
    // Group paths are reported by key only, so the message lists where the groups are, not what
    // they contain.
    if (!subContextAllowed && context.childrenPathToContext.nonEmpty)
      Failure(GenericFailure(s"No groups are allowed, found: ${context.childrenPathToContext.keySet}"))
    else
      Success()
  }

  /**
    * This method is used to validate that no temporary variables are defined in the [[RowTransformationMap]] section
    *
    * @param transformation The row transformation
    * @return An indication to whether or not the validation was successful
    */
  private def validateNoTempInTransformation(transformation: RowTransformationMap): VALIDATION_RESULT = {
    if (transformation.keySet
        .exists(_.isInstanceOf[TemporaryVariableKey]))
      Failure(GenericFailure(s"Found temporary variables in '${DataTreeRowTransformationMapDslCompiler.TRANSFORM_KEYWORD}' section"))
    else
      Success()
  }

  /**
    * This method is used to validate that only allowed keys were defined - these are the ones that are
    * mandatory, conflicting or additionally valid, as well as temporary variable keys
    *
    * @param context        The context on which to run the validation
    * @param transformation The row transformation
    * @return An indication to whether or not the validation was successful
    */
  private def validateOnlyAllowedKeys(context: NodeContext[_], transformation: RowTransformationMap): VALIDATION_RESULT = {
    // Temporary variable keys are always accepted here. Any in the transformation were already
    // rejected by the earlier check, so this mainly admits those in the context.
    val allowedKeyTypes = Set(classOf[TemporaryVariableKey]) ++ mustHaveKeys ++ conflictingKeyTypes ++ additionalValidKeys
    // The fold starts at true and stays true only while no allowed type matches, so the key is
    // collected, and reported, only when it fits none of them.
    val notAllowedKeys = collectKeys(context, transformation, key => allowedKeyTypes.foldLeft(true) {
      case (isNotAllowed, allowedType) => isNotAllowed && !allowedType.isInstance(key)
    })

    if (notAllowedKeys.nonEmpty)
      Failure(GenericFailure(s"Found non-allowed keys: $notAllowedKeys"))
    else
      Success()
  }
  
  /**
    * This method is used to validate that at least one key of the mandatory keys was defined
    *
    * @param context        The context on which to run the validation
    * @param transformation The row transformation
    * @return An indication to whether or not the validation was successful
    */
  private def validateMustHaveKeys(context: NodeContext[_], transformation: RowTransformationMap): VALIDATION_RESULT = {
    // If mustHaveKeys is empty, no key is ever collected, so this check always fails.
    if (collectKeys(context, transformation, (key: RowKey) => mustHaveKeys.foldLeft(false) {
      case (isMustHave, mustHaveType) => isMustHave || mustHaveType.isInstance(key)
    }).isEmpty)
      Failure(GenericFailure(s"Couldn't find any key of the following types: $mustHaveKeys"))
    else
      Success()
  }
  
  /**
    * This method is used to validate that only a single type of the conflicting keys was defined
    *
    * @param context        The context on which to run the validation
    * @param transformation The row transformation
    * @return An indication to whether or not the validation was successful
    */
  private def validateConflictingKeys(context: NodeContext[_], transformation: RowTransformationMap): VALIDATION_RESULT = {
    /*
     * Generate a map in which the key is from the conflicting ones and the value
     * is all the keys that exists for that type.
     */
    val typeToKeys = conflictingKeyTypes.map { keyType =>
      // isInstance also matches subclasses, so a key whose class extends two listed types counts
      // under both and can trigger a conflict by itself.
      keyType -> collectKeys(context, transformation, keyType.isInstance)
    }.toMap[KEY_TYPE, Seq[RowKey]]

    // Filter out types that have no keys
    val existingTypeToKeys = typeToKeys.filter { case (_, keys) => keys.nonEmpty }
    
    // Several keys of one conflicting type pass; keys of two or more types fail. For example, two
    // keys of type A pass, but one of A and one of B fail. If conflictingKeyTypes is empty, this
    // always succeeds.
    if (existingTypeToKeys.size > 1)
      Failure(GenericFailure(s"Found conflicting keys: $existingTypeToKeys"))
    else
      Success()
  }

  /**
    * This method would collect all the defined keys in the context and passed transformation
    *
    * @param context        The [[NodeContext]] in which to look for the keys
    * @param transformation The transformation section in which to look for keys
    * @param shouldCollect  A method to determine if a certain key should be collected - if it returns true then it would be kept
    *                       otherwise discarded
    * @return A collection of all the keys collected by the method
    */
  private def collectKeys(context: NodeContext[_], transformation: RowTransformationMap, shouldCollect: RowKey => Boolean): Seq[RowKey] =
    // Context keys come first, then transformation keys. A key present in both places appears
    // twice.
    collectKeys(context, shouldCollect) ++ transformation.keySet.filter(shouldCollect)

  /**
    * This method would collect all the defined keys in the provided [[NodeContext]] and its children.
    *
    * @param context       The [[NodeContext]] in which to look for the keys
    * @param shouldCollect A method to determine if a certain key should be collected - if it returns true then it would be kept
    *                      otherwise discarded
    * @return A collection of all the keys collected by the method
    */
  private def collectKeys(context: NodeContext[_], shouldCollect: RowKey => Boolean): Seq[RowKey] =
    // Recurses through every nested group depth first, so keys anywhere in the tree count, not
    // just those at the top level.
    context.rowKeyToOperator.keySet.filter(shouldCollect).toSeq ++ context.childrenPathToContext.values.foldLeft(Seq[RowKey]()) {
      case (total, subContext) =>
        total ++ collectKeys(subContext, shouldCollect)
    }
}

/**
  * A companion object for the above validator, contains some type aliases to make reading the method signatures a bit more tolerable...
  */
object DataTreeDefinitionValidator {
  /**
   * Keys are matched against these classes with isInstance, so a subtype of a listed class is
   * treated as that type.
   */
  type KEY_TYPE = Class[_ <: RowKey]
  type VALIDATION_RESULT = Try[Unit]
}
