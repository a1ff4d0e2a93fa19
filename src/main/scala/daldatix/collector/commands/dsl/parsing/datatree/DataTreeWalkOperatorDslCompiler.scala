package daldatix.collector.commands.dsl.parsing.datatree

import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.walk.{DataTreeConstantWalkOperator, DataTreeWalkOperator}
import daldatix.collector.helpers.StringHelper
import net.jcazevedo.moultingyaml.{YamlObject, YamlString, YamlValue}

import scala.util.{Failure, Try}

/**
  * Provides instances of [[daldatix.collector.commands.parsing.datatree.walk.DataTreeConstantWalkOperator]] from YAML.
  *
  * The parameter determines what kind of datatree the operator applies to.
  */
class ConstantWalkOperatorDslCompiler[A] extends DataTreeWalkOperatorDslCompiler[A] {
  override def compile(yaml: YamlValue, vars: Map[String, String]): Try[DataTreeConstantWalkOperator[A]] = yaml match {
    case YamlString(constant) =>
      // Format the string in case it has parameters
      if (constant.nonEmpty)
        // Only the raw string is checked for emptiness; a value that formats to empty is still
        // accepted, and a formatting failure is returned unchanged.
        StringHelper.format(constant, vars).map(formatted => DataTreeConstantWalkOperator[A](formatted))
      else
        Failure(GenericFailure("The argument of the constant-operator is an empty string"))
    // Numbers and other scalars are rejected rather than converted to text.
    case _ => Failure(GenericFailure(s"The argument of the operator isn't a string: $yaml"))
  }
}

/**
  * Provides instances of [[daldatix.collector.commands.parsing.datatree.walk.DataTreeWalkOperator]] from YAML.
  *
  * The parameter determines what kind of datatree the operator applies to.
  */
trait DataTreeWalkOperatorDslCompiler[A] {
  def compile(yaml: YamlValue, vars: Map[String, String]): Try[DataTreeWalkOperator[A]]
}

/**
  * Chooses another [[DataTreeWalkOperatorDslCompiler]] through a keyword from a key/value YAML representation.
  */
class KeyValueWalkOperatorDslCompiler[A](keyToCompiler: Map[String, DataTreeWalkOperatorDslCompiler[A]])
    extends DataTreeWalkOperatorDslCompiler[A] {
  override def compile(yaml: YamlValue, vars: Map[String, String]): Try[DataTreeWalkOperator[A]] = yaml match {
    // Exactly one pair names one operator, e.g. "_constant: x" selects the compiler registered
    // under "_constant" and compiles "x".
    case YamlObject(fields) if fields.size == 1 =>
      fields.head match {
        case (YamlString(operatorName), body) =>
          keyToCompiler.get(operatorName) match {
            // Only the value under the key is passed on, with the caller's variables unchanged.
            case Some(dslCompiler) => dslCompiler.compile(body, vars)
            case None => Failure(GenericFailure(s"Unknown operator: $operatorName"))
          }
        // YAML allows non-string keys such as numbers; these can't name an operator.
        case (s, _) =>
          Failure(GenericFailure(s"The following operator entry doesn't have a string key: $s -> ${fields.head._2}"))
      }
    // Reached both for an empty map and for one with several keys, so a mapping with no operator
    // also fails here.
    case YamlObject(fields) if fields.size != 1 =>
      Failure(GenericFailure(s"More than one key/value found in the operator section: $fields"))
    case _ => Failure(GenericFailure(s"Operator section isn't in a key/value format: $yaml"))
  }
}

object ConstantWalkOperatorDslCompiler {
  // The keyword that activates this operator
  val KEYWORD = "_constant"
}
