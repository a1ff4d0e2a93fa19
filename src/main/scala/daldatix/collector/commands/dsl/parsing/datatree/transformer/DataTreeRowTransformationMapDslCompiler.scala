package daldatix.collector.commands.dsl.parsing.datatree.transformer

import com.daldatix.TryHelper._
import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.parsing.datatree.DataTreeRawOperatorsDslCompiler
import daldatix.collector.commands.dsl.parsing.datatree.transformer.DataTreeRowTransformationMapDslCompiler.TRANSFORM_KEYWORD
import daldatix.collector.commands.parsing.datatree.RowKey
import daldatix.collector.commands.parsing.datatree.transformer.DataTreeRowTransformer.RowTransformationMap
import daldatix.collector.helpers.YamlHelper
import net.jcazevedo.moultingyaml.{YamlObject, YamlValue}

import scala.util.{Failure, Success, Try}

/**
 * Compiles the '_transform' section: the same keyed sections as the walk operators, each entry an
 * operator that computes the value of its key from the walked row.
 *
 * _transform:
 *   _tags:
 *     name: 'BEGIN { print tag("short") "-" temp("id") }'
 */
class DataTreeRowTransformationMapDslCompiler(operatorCompiler: DataTreeRowTransformOperatorCompiler) {
  private val rawOperatorsCompiler = DataTreeRawOperatorsDslCompiler()

  /**
   * A missing section gives an empty map.
   *
   * @param precedingKeys the keys of the row that the operators may read.
   */
  def compile(commandName: String, yaml: YamlValue, vars: Map[String, String], precedingKeys: Set[RowKey]): Try[RowTransformationMap] =
    YamlHelper.getYamlValue(yaml, TRANSFORM_KEYWORD) match {
      case Some(transformYaml: YamlObject) => rawOperatorsCompiler.compile(transformYaml, vars).flatMap { operators =>
        operators.current.map {
          case (key, operatorYaml) => operatorCompiler.compile(commandName, operatorYaml, vars, precedingKeys).map(key -> _)
        }.flattenAttempts.map(_.toMap)
      }
      case Some(_) => Failure(GenericFailure(s"'$TRANSFORM_KEYWORD' section is not in key-value format"))
      case None => Success(Map.empty)
    }
}

object DataTreeRowTransformationMapDslCompiler {
  val TRANSFORM_KEYWORD = "_transform"
}
