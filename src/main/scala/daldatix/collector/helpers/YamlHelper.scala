/*
 * Looks up a string-keyed field in a YAML mapping node.
 */
package daldatix.collector.helpers

import net.jcazevedo.moultingyaml._

object YamlHelper {
  def getYamlValue(yaml: YamlValue, key: String): Option[YamlValue] = yaml match {
    case YamlObject(fields) => fields.get(YamlString(key))
    // Scalars, sequences and nulls have no fields, so they yield None.
    case _                  => None
  }
}
