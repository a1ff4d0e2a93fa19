package daldatix.collector.commands.dsl.parsing.datatree

import daldatix.collector.commands.parsing.datatree.RowKey
import net.jcazevedo.moultingyaml._

import scala.util.{ Success, Try }

/**
 * Verifies and compiles a YAML containing the key of a single row inside a data tree.
 */
class SingleDataTreeRowKeyCompiler(key: RowKey) extends DataTreeRowKeyCompiler {
  override def compile(yaml: YamlValue): Try[Map[RowKey, YamlValue]] = {
    Success(Map(key -> yaml))
  }
}
