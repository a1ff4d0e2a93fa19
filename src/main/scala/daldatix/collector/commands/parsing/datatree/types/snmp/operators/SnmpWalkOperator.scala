/*
 * Binds data tree walk operators to SnmpResponse nodes for SNMP data.
 */
package daldatix.collector.commands.parsing.datatree.types.snmp.operators

import daldatix.collector.clients.snmp.SnmpResponse
import daldatix.collector.commands.parsing.datatree.walk.DataTreeWalkOperator

trait SnmpWalkOperator extends DataTreeWalkOperator[SnmpResponse]
