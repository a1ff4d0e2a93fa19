package daldatix.collector.commands.dsl.parsing.datatree

import com.daldatix.TryHelper._
import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.RowKey
import net.jcazevedo.moultingyaml.{YamlObject, YamlString, YamlValue}

import scala.util.{Failure, Success, Try}

// Transforms a section of operators of a certain type into a set of operators where each
// has a key that describes its type. This way operators of different types can be later
// combined into a collection of distinct operators.
trait DataTreeRowKeyCompiler {
  // The yaml should contain a map of section's key to an operator.
  def compile(yaml: YamlValue): Try[Map[RowKey, YamlValue]]
}

// Transforms a section of operators of a certain type into a set of operators where each
// has a key that describes its type. This way operators of different types can be later
// combined into a collection of distinct operators.
class MultipleDataTreeRowKeyCompiler(toRowKey: String => RowKey) extends DataTreeRowKeyCompiler {
  /**
   * A YamlObject's fields are keyed by YAML value, so string keys within one section are already
   * distinct.
   */
  override def compile(yaml: YamlValue): Try[Map[RowKey, YamlValue]] = yaml match {
    // The node section is in a map-like structure - so it holds several operators.
    case YamlObject(fields) =>
      // A single entry whose key is not a string fails the whole section.
      val attempts = fields.map {
        // The operator has a key that should match. Return the key/operator pair.
        case (YamlString(key), operatorYaml) => Success(toRowKey(key) -> operatorYaml)

        // The operator doesn't have a key, it isn't a string. Indicative failure.
        case (yamlKey, yamlValue) =>
          // The offending key and value are both put in the message, so the entry can be located.
          Failure(GenericFailure(s"The following operator entry doesn't have a string key: $yamlKey -> $yamlValue"))
      }

      // Return the flatten collection of pairs of key/operator in a map-like structure.
      attempts.flattenAttempts.map(_.toMap)

    // The node section isn't in a map-like structure which is a failure.
    case _ => Failure(GenericFailure("Operators not in in a key/value format"))
  }
}
