/*
 * Evaluates an optional OID against an SNMP response and returns the matching values as strings;
 * no OID or no match gives an empty set.
 */
package daldatix.collector.commands.parsing.datatree.types.snmp.operators

import daldatix.collector.clients.snmp.{ SnmpResponse, SnmpScalarResponse, SnmpTableResponse }
import scala.collection.JavaConverters._

case class SnmpOidOperator(oid: Option[String]) extends SnmpWalkOperator {

	override def eval(node: SnmpResponse): Set[String] = {
		oid match {
			case Some(o) =>
				node match {
					case scalar: SnmpScalarResponse =>
						if (o == scalar.oid) Set(scalar.value.toString) else Set()
					case tableResponse: SnmpTableResponse =>
						// Table rows are keyed by the last component of the OID
						val columnOid = if (o.contains(".")) o.substring(o.lastIndexOf(".") + 1) else o

						// Rows lacking that column add nothing, and repeated values collapse in
						// the set.
						tableResponse.table.getRows.asScala.flatMap(_.asScala.get(columnOid)).map(_.toString).toSet
				}
			case None => Set()
		}
	}
}
