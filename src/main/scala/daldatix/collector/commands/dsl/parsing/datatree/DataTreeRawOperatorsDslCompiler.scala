package daldatix.collector.commands.dsl.parsing.datatree

import com.daldatix.TryHelper._
import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.parsing.datatree.DataTreeRawOperatorsDslCompiler.{KEYWORD_GROUP, LooseRawOperatorsNode}
import daldatix.collector.commands.parsing.datatree._
import daldatix.collector.helpers.{StringHelper, YamlHelper}
import net.jcazevedo.moultingyaml.{YamlObject, YamlString, YamlValue}

import scala.util.{Try, Failure, Success}

/**
 * Compiles the raw operators list in a DSL YAML code.
 *
 * It receives the compiler of each of the possible sections and uses them in order to
 * compile the entire YAML.
 *
 * It also ensures that there are no duplications in the operator definitions.
 */
class DataTreeRawOperatorsDslCompiler(keywordToRowKeyCompiler: Map[String, DataTreeRowKeyCompiler]) {
  /**
   * Compiles the DSL YAML portion which contains the operators.
   *
   * @param yaml represents the part in the YAML which contains all the operator (not under 'groups').
   * @param vars a set of values that groups' formatted names may use.
   * @return either an indicative failure or a DSL model of the operators.
   */
  def compile(yaml: YamlValue, vars: Map[String, String]): Try[RawOperatorsNode] = {
    // Validation must run before tightening, because tightenOperators keeps only the head of each
    // set and would otherwise drop duplicates without reporting them.
    for {
      // Get a loose raw operators model. Loose here means that duplications are allowed.
      looseOperators <- compileOperatorsLoosely(yaml, vars)
      // Ensure that there are no duplications. If there are return an indicative failure.
      _ <- validateNoDuplications(looseOperators)
    } yield tightenOperators(looseOperators)
  }

  /**
   * Compiles the DSL in a loose manner - duplications are allowed.
   */
  private def compileOperatorsLoosely(yaml: YamlValue, vars: Map[String, String]): Try[LooseRawOperatorsNode] = {
    // Try short-circuits, so if the top-level sections fail, the groups are never compiled and the
    // top-level error is the one returned.
    for {
      topLevelOperators <- compileTopLevelOperators(yaml)
      nested <- compileNestedNodes(yaml, vars)
    } yield LooseRawOperatorsNode(topLevelOperators, nested)
  }

  /**
   * Keys are only gathered into sets here. Because the values are a Set, one key with equal YAML
   * in two sections counts once.
   */
  private def compileTopLevelOperators(yaml: YamlValue): Try[Map[RowKey, Set[YamlValue]]] = {
    // Compiles each of the top-level nodes using the nodeCompilers.
    def compileNodes: Iterable[Try[Map[RowKey, YamlValue]]] =
      keywordToRowKeyCompiler.map {
        case (keyword, nodeCompiler) =>
          YamlHelper.getYamlValue(yaml, keyword) match {
            // There is such a keyword, compile it using the appropriate operator builder.
            case Some(node) => nodeCompiler.compile(node)
              .recoverWith {
                // The section name is added to the message and the original error is kept as the
                // cause.
                case err => Failure(GenericFailure(s"Failed to compile operators in '$keyword' section", Some(err)))
              }
            // No Such node in the YAML. Might be an optional section. Return an empty map.
            case None => Success(Map.empty[RowKey, YamlValue])
          }
      }

    // Reduces multiple Map into a single map of all operators, concatenating keys that appear in more
    // an a single source map.
    def reduceMaps(keyToNodeMaps: Iterable[Map[RowKey, YamlValue]]): Map[RowKey, Set[YamlValue]] =
      (Map[RowKey, Set[YamlValue]]() /: keyToNodeMaps) {
        // Example: folding {A->y1} and then {A->y2, B->y3} gives A->{y1, y2} and B->{y3}. Every
        // set gets at least one element, so none is ever empty.
        case (keyToNodes, keyToNode) => keyToNodes ++
          keyToNode.map { case (key, node) => key -> (keyToNodes.getOrElse(key, Set.empty[YamlValue]) + node) }
      }

    // Compile the top-level operator sections - each into a Map[RowKey, YamlValue].
    compileNodes
      // Flatten the result.
      .flattenAttempts
      // And reduce the seq of maps into a single map of combined keys.
      .map(reduceMaps)
  }

  /**
   * Each group is compiled with the same vars as its parent, so groups may nest to any depth.
   */
  private def compileNestedNodes(yaml: YamlValue, vars: Map[String, String]): Try[Map[String, LooseRawOperatorsNode]] =
    YamlHelper.getYamlValue(yaml, KEYWORD_GROUP) match {
      // There's a 'groups' section.
      case Some(groupsYaml: YamlObject) =>
        val entryAttempts = groupsYaml.fields.map {
          // Each group is a key -> value where the key must be a string - the group's name.
          case (YamlString(groupPath), groupYaml) => for {
            group <- compileOperatorsLoosely(groupYaml, vars)
            // The group's name is formatted only after its body compiles. A formatting failure
            // fails the whole compile.
            formatted <- StringHelper.format(groupPath, vars)
          } yield formatted -> group

          // A case where there's a key which isn't a string.
          case (yamlKey, yamlValue) => Failure(GenericFailure("The following group doesn't have a string " +
            s"key: $yamlKey -> $yamlValue"))
        }
        // Groups whose paths format to the same name are merged, so the duplication check sees
        // the operators of each.
        entryAttempts.flattenAttempts.map(_.groupBy(_._1).mapValues(_.map(_._2).reduce(mergeNodes)).view.force)

      // A case that there is a group section, but it isn't a map-like.
      case Some(yamlValue) => Failure(GenericFailure("Groups section isn't in a key/value format"))

      // Without a groups section the level has no nested nodes, which ends the recursion.
      case _ => Success(Map.empty)
    }

  private def mergeNodes(first: LooseRawOperatorsNode, second: LooseRawOperatorsNode): LooseRawOperatorsNode =
    LooseRawOperatorsNode(
      first.current ++ second.current.map { case (key, nodes) => key -> (first.current.getOrElse(key, Set.empty[YamlValue]) ++ nodes) },
      first.nested ++ second.nested.map { case (name, node) => name -> first.nested.get(name).fold(node)(mergeNodes(_, node)) })

  /**
   * Counts are summed across every level. A key used at the top level and again inside a group, or
   * in two groups, is rejected.
   */
  private def validateNoDuplications(looseOperators: LooseRawOperatorsNode): Try[Unit] = {
    // Count the appearances of each key in the structure.
    val keysCount = countKeysRecursively(looseOperators)

    // Get all keys that appear more than once
    val duplicateKeys = keysCount.filter(_._2 > 1).keys

    // Which duplicate is reported depends on map iteration order.
    if (duplicateKeys.nonEmpty) {
      // There are duplications. Return an indicative error.
      // Just take the first - that will be enough for the user to know what's wrong.
      Failure(GenericFailure(s"The key ${duplicateKeys.head} appears more than once"))
    } else {
      // Everything is in order - no duplications!
      Success(Unit)
    }
  }

  /**
   * Example: current {A->{y1, y2}} with groups counting {A->1} and {B->1} gives A->3 and B->1.
   */
  private def countKeysRecursively(looseOperators: LooseRawOperatorsNode): Map[RowKey, Int] = {
    // Count the number of appearances of a key in the current level.
    val keyToCount = looseOperators.current.mapValues(_.size)

    // Count the number of appearances of each key in the nested levels.
    val nestedKeyToCounts = looseOperators.nested.values.map(countKeysRecursively)

    // Combine the current level counters with the lower levels one.
    (keyToCount /: nestedKeyToCounts) {
      // Entries in nextCount override totalCount, but their counts already include the old total,
      // so nothing is lost.
      case (totalCount, nextCount) => totalCount ++ nextCount.map {
        case (key, count) => key -> (count + totalCount.getOrElse(key, 0))
      }
    }
  }

  // Transform the loose operator model into a tight one.
  // A tight operator model is ensured to have only one operator definition for each
  // key (at each level).
  private def tightenOperators(looseOperators: LooseRawOperatorsNode): RawOperatorsNode =
    // head is safe because validation left exactly one element per set. view.force turns the lazy
    // mapValues results into strict maps, so they are not recomputed on each access.
    RawOperatorsNode(
      current = looseOperators.current.mapValues(_.head).view.force,
      nested = looseOperators.nested.mapValues(tightenOperators).view.force)
}

object DataTreeRawOperatorsDslCompiler {
  def apply(): DataTreeRawOperatorsDslCompiler =
    // The _groups keyword is not in this map. compileNestedNodes handles it, so it is never
    // compiled as an operator section.
    new DataTreeRawOperatorsDslCompiler(keywordToRowKeyCompiler = Map(
      KEYWORD_VALUE_DOUBLE -> new SingleDataTreeRowKeyCompiler(DoubleValueKey),
      KEYWORD_VALUE_COMPLEX -> new MultipleDataTreeRowKeyCompiler(ComplexValueKey),
      KEYWORD_TAGS -> new MultipleDataTreeRowKeyCompiler(TagKey),
      KEYWORD_TEMP_VARIABLES -> new MultipleDataTreeRowKeyCompiler(TemporaryVariableKey),
      KEYWORD_DYNAMIC_VARIABLES -> new MultipleDataTreeRowKeyCompiler(DynamicVariableKey)))

  // This is the keyword that is used to indicate the 'groups' section of the DSL.
  private[datatree] val KEYWORD_GROUP = "_groups"

  // This is the keyword that is used to indicate a section that is consisted
  // of temporary variables operators.
  private val KEYWORD_TEMP_VARIABLES = "_temp"

  /**
   * Examples for loose and tight structures:
   * For the following DSL structure:
   * <pre>
   * _value.complex:
   *   /disk/smart/status:
   *     ...
   *
   * _groups:
   *   /disk/free:
   *     _value.complex:
   *       /disk/free/mb: ...
   *
   *     _groups:
   *       /deduped:
   *         _value.complex:
   *           /disk/free/mb: ...
   *
   * </pre>
   *
   * <code>LooseRawOperatorsNode(
   * current = Map(
   * ComplexValueKey("/disk/smart/status") -> Set("""..."""")),
   * nested = Map(
   * "/disk/free" -> LooseRawOperatorsNode(
   *    current = Map(
   *    ComplexValueKey("/disk/free/mb") -> Set("""..."""")),
   *    nested = Map(
   *    "/deduped" -> LooseRawOperatorsNode(
   *        current = Map(
   *          ComplexValueKey("/disk/free/mb") -> Set("""...""")),
   *          nested = Map()
   *        )
   *      )
   *    )
   *  )
   * )
   * )
   * </code>
   *
   * <code>RawOperatorsNode(
   *  current = Map(
   *    ComplexValueKey("/disk/smart/status") -> """..."""
   *  ),
   *  nested = Map(
   *    "/disk/free" -> RawOperatorsNode(
   *      current = Map(
   *        ComplexValueKey("/disk/free/mb") -> """..."""
   *      ),
   *      nested = Map(
   *        "/deduped" -> RawOperatorsNode(
   *          current = Map(
   *            ComplexValueKey("/disk/free/mb") -> """..."""
   *          ),
   *          nested = Map()
   *        )
   *      )
   *    )
   *  )
   * )
   * </code>
   */
  private case class LooseRawOperatorsNode(current: Map[RowKey, Set[YamlValue]],
                                           nested: Map[String, LooseRawOperatorsNode])

}
