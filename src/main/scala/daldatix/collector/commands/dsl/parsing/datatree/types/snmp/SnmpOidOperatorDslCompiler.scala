/*
 * Compiles the argument of the _oid walk operator into an SnmpOidOperator. A string argument has
 * the variables in vars substituted into it, an empty string gives an operator with no OID, and
 * any non-string YAML value fails.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.snmp

import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.datatree.types.snmp.operators.SnmpOidOperator
import daldatix.collector.helpers.StringHelper
import net.jcazevedo.moultingyaml._

import scala.util.{Failure, Success, Try}

object SnmpOidOperatorDslCompiler {
  val KEYWORD = "_oid"
}

class SnmpOidOperatorDslCompiler extends SnmpWalkOperatorDslCompiler {

  override def compile(yaml: YamlValue, vars: Map[String, String]): Try[SnmpOidOperator] = {
    yaml match {
      case rawOid: YamlString => {
        val oid = rawOid.value
        // an empty OID yields an operator without an OID
        if (oid.isEmpty) Success(new SnmpOidOperator(None))
        else {
          // Formatting returns a Try, and map keeps its failure, so a failed substitution fails
          // the whole compile instead of producing an operator.
          val replacedOid = StringHelper.format(oid, vars)
          replacedOid.map(oid => new SnmpOidOperator(Option(oid)))
        }
      }
      //the operator argument isn't a string
      case anythingElse => Failure(GenericFailure(s"The operator argument isn't a string: $anythingElse"))
    }
  }
}
