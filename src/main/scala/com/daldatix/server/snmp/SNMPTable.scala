package com.daldatix.server.snmp

import java.util

/**
 * An SNMP table response: each row maps a column (the last component of its OID) to its value.
 */
class SNMPTable(rows: util.List[util.Map[String, SNMPValue]]) {
  def getRows: util.List[util.Map[String, SNMPValue]] = rows
}
