/*
 * Checks the SNMP data-tree parser on a table response and on a scalar response. Each is paired
 * with a matching SNMP remote section so that the command compiles.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.snmp

import java.util

import com.daldatix.metrics.DoubleMetric
import com.daldatix.server.snmp.{SNMPTable, SNMPValue}
import daldatix.collector.clients.snmp.{SnmpScalarResponse, SnmpTableResponse}
import daldatix.collector.commands.dsl.parsing.datatree.DataTreeTesting._
import daldatix.collector.commands.parsing.{InterrogationParserResult, MonitoringParserResult}
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._
import scala.util.Success

class SnmpParserTest {
  @Test def parsesScalarAndTableResponses(): Unit = {
    // Each row maps a column number to its value, the form the table response holds.
    val rows = Seq(Map("2" -> "eth0", "10" -> "100"), Map("2" -> "eth1", "10" -> "7"))
      .map(_.mapValues(new SNMPValue(_)).asJava: util.Map[String, SNMPValue])
    // Each table row yields one metric. Column 2, read through the OID ending .1.2, gives the if
    // tag, and column 10, through .1.10, gives the value.
    assertEquals(Success(MonitoringParserResult(Set(
      DoubleMetric(Map("metric" -> "in", "if" -> "eth0"), 100.0, 7L),
      DoubleMetric(Map("metric" -> "in", "if" -> "eth1"), 7.0, 7L)), Map())),
      parse("SNMP",
        """_metrics:
          |  - _tags:
          |      metric: {_constant: in}
          |      if: {_oid: 1.3.6.1.2.1.2.2.1.2}
          |    _value.double: {_oid: 1.3.6.1.2.1.2.2.1.10}""".stripMargin,
        SnmpTableResponse("1.3.6.1.2.1.2.2", new SNMPTable(rows.asJava)), remote = "SNMP\noid: 1.3.6.1.2.1.2.2\ntype: table"))
    // A scalar response is read by its full OID and becomes a tag.
    assertEquals(Success(InterrogationParserResult(Map("name" -> "router"), Map())),
      parse("SNMP", "_tags: {name: {_oid: 1.3.6.1.2.1.1.5.0}}", SnmpScalarResponse("1.3.6.1.2.1.1.5.0", new SNMPValue("router")),
        monitoring = false, remote = "SNMP\noid: 1.3.6.1.2.1.1.5.0"))
  }
}
