/*
 * A marker trait and two case objects, value and CSV, name the output modes an SNMP operation can
 * carry.
 */
package daldatix.collector.commands.remote

trait SnmpOutputMode

case object SnmpValueMode extends SnmpOutputMode

case object SnmpCsvMode extends SnmpOutputMode
