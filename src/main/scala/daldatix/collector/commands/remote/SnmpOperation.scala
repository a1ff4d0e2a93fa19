/*
 * Remote operation that declares an OID and an output mode, and whose required tags are snmp set
 * to true.
 */
package daldatix.collector.commands.remote

import com.typesafe.scalalogging.StrictLogging

trait SnmpOperation extends RemoteOperation with StrictLogging {
  val oid: String
  val outputType: SnmpOutputMode

  override def requiredTags = Map(("snmp" -> "true"))
}
