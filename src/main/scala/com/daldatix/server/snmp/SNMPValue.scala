package com.daldatix.server.snmp

/**
 * A value of an SNMP response, as the device's text.
 */
class SNMPValue(value: String) {
  override def toString: String = value
}
