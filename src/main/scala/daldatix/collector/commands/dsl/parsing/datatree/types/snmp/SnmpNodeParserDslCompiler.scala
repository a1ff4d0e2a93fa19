/*
 * Supplies SNMP node parsing that needs no configuration: compile ignores its YAML and always
 * succeeds with a NoopNodeParser typed on SnmpResponse.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.snmp

import daldatix.collector.clients.snmp.SnmpResponse
import daldatix.collector.commands.dsl.parsing.datatree.NodeParserDslCompiler
import daldatix.collector.commands.parsing.datatree.NoopNodeParser
import net.jcazevedo.moultingyaml._

import scala.reflect.runtime.universe.{TypeTag, typeTag}
import scala.util.{Success, Try}

class SnmpNodeParserDslCompiler extends NodeParserDslCompiler[SnmpResponse, SnmpResponse] {
  /**
   * The result is always Success, so a malformed node section can never fail SNMP compilation
   * here.
   */
  override def compile(yaml: YamlValue): Try[NoopNodeParser[SnmpResponse]] = Success(new NoopNodeParser[SnmpResponse])

  override def inputTypeTag: TypeTag[SnmpResponse] = typeTag[SnmpResponse]
}
