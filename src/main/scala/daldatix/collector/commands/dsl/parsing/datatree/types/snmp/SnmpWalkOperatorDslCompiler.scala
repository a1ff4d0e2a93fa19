/*
 * Binds the data-tree walk operator compiler to SNMP responses, so YAML definitions compile into
 * SNMP-specific walk operators.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.snmp

import daldatix.collector.clients.snmp.SnmpResponse
import daldatix.collector.commands.dsl.parsing.datatree.DataTreeWalkOperatorDslCompiler
import daldatix.collector.commands.parsing.datatree.types.snmp.operators.SnmpWalkOperator
import net.jcazevedo.moultingyaml._

import scala.util.Try

/**
 * Narrows the result so SNMP operator compilers always yield an `SnmpWalkOperator`.
 */
trait SnmpWalkOperatorDslCompiler extends DataTreeWalkOperatorDslCompiler[SnmpResponse] {
  /**
   * Narrowing the parent's return type in an override is valid only because Scala's Try is
   * covariant, so any SnmpWalkOperator result still satisfies the parent contract.
   */
  override def compile(yaml: YamlValue, vars: Map[String, String]): Try[SnmpWalkOperator]
}
