/*
 * Models an SNMP request against a single OID.
 */
package daldatix.collector.commands.remote

case class SnmpScalarOperation(override val oid: String, override val outputType: SnmpOutputMode = SnmpValueMode) extends SnmpOperation {
  /**
   * The output mode is left out of this string.
   */
  override def toString: String = s"SnmpScalarOperation('$oid')"
}
