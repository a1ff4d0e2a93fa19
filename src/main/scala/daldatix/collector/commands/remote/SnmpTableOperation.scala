package daldatix.collector.commands.remote

/**
 * Represents an SNMP operation to be performed.
 */
case class SnmpTableOperation(override val oid: String, columns: Array[Int] = Array(), override val outputType: SnmpOutputMode = SnmpValueMode) extends SnmpOperation {
  /**
   * The string form leaves out the output mode, so two operations can print alike.
   */
  override def toString: String = s"SnmpTableOperation('$oid' columns=${columns.mkString("[", ",", "]")})"
}
