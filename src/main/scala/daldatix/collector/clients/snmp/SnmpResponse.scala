/*
 * Models an SNMP result as either one value or a whole table under an OID, each carrying a tag
 * that mirrors its case class.
 */
package daldatix.collector.clients.snmp

import com.daldatix.server.snmp.{SNMPTable, SNMPValue}

// Response building types

sealed trait SnmpResponseType

case object SnmpResponseScalar extends SnmpResponseType

case object SnmpResponseTable extends SnmpResponseType

/**
 * Sealed, so a match over scalar and table responses is checked for exhaustiveness.
 */
sealed trait SnmpResponse {
  val `type`: SnmpResponseType
}

case class SnmpScalarResponse(oid: String, value: SNMPValue) extends SnmpResponse {
  /**
   * Narrowed to the singleton type, so the tag is statically known.
   */
  override val `type`: SnmpResponseScalar.type = SnmpResponseScalar
}

case class SnmpTableResponse(oid: String, table: SNMPTable) extends SnmpResponse {
  override val `type`: SnmpResponseTable.type = SnmpResponseTable
}
