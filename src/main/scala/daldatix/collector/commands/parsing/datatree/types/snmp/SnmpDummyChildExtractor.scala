/*
 * Extracts SNMP children without descending: whatever the OID, the given response comes back as a
 * one-element child set.
 */
package daldatix.collector.commands.parsing.datatree.types.snmp

import daldatix.collector.clients.snmp.SnmpResponse
import daldatix.collector.commands.parsing.datatree.walk.ChildExtractor

class SnmpDummyChildExtractor extends ChildExtractor[SnmpResponse] {
	override def extract(node: SnmpResponse, oid: String): Set[SnmpResponse] = Set(node)
}
