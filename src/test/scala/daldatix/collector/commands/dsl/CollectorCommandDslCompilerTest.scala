/*
 * Compiles command DSL text with the full compiler and checks the compiled result or the message
 * of the Failure. A command is a META section followed by steps, and each step is a REMOTE section
 * paired with the PARSER section after it. Tests build such text from small fragments and compare
 * metadata, remote operations and requirement conditions. Each error case adds or removes one
 * section so that it isolates a single rule.
 */
package daldatix.collector.commands.dsl

import com.daldatix.data.conditions.{Equals, Exists, True}
import daldatix.collector.commands._
import daldatix.collector.commands.parsing.InterrogationParser
import daldatix.collector.commands.remote._
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.duration._
import scala.util.{Failure, Success, Try}

class CollectorCommandDslCompilerTest {
  private val compiler = new CollectorCommandDslCompilerFactory(10).createFullCompiler()

  /**
   * Builds a META section with a fixed name and description. Extra YAML lines go into body, so
   * meta("") alone is a valid header of the given type.
   */
  private def meta(body: String, commandType: String = "interrogation") =
    s"#! META\nname: cmd\ndescription: a command\ntype: $commandType\n$body\n"
  /**
   * An SSH remote section whose body is the command sent. The JSON and SNMP parser sections after
   * it each read one tag.
   */
  private val ssh = "#! REMOTE::SSH\nshow version\n"
  private val json = "#! PARSER::JSON\n_tags:\n  model:\n    _value: $.model\n"
  private val snmp = "#! PARSER::SNMP\n_tags:\n  descr:\n    _oid: 1.3.6.1.2.1.1.1.0\n"

  /**
   * Returns the message of a compile failure. A successful compile fails the test, and the
   * trailing empty string only gives that branch a String type.
   */
  private def failure(dsl: String): String = compiler.compile(dsl) match {
    case Failure(e) => e.getMessage
    case Success(command) => fail(s"compiled: $command"); ""
  }

  @Test
  def compilesACommandWhoseStepParsesDeviceOutput(): Unit = {
    val dsl =
      """#! META
        |name: device-model
        |description: Reads the model
        |type: interrogation
        |requires:
        |  vendor: Acme
        |  os: {neq: linux}
        |#! COMMENTS
        |Asks the device's API for its model.
        |#! REMOTE::HTTP
        |url: /api/system
        |protocol: https
        |headers:
        |  X-Api-Key: ${credentials.api_key}
        |#! PARSER::JSON
        |_tags:
        |  model:
        |    _value: $.model
        |""".stripMargin
    // The pattern both unpacks the result and asserts there is exactly one step, so the COMMENTS
    // section adds no step.
    val CollectorInterrogationCommand(metadata, Seq(step)) = compiler.compile(dsl).get
    // The two requires entries join with &, and the neq form becomes a negated Equals.
    assertEquals(CollectorInterrogationCommandMetadata("device-model", "Reads the model", Equals("vendor", "Acme") & !Equals("os", "linux")), metadata)
    // With no method given, the HTTP operation uses GET. The header value keeps its ${...}
    // placeholder unexpanded at compile time.
    assertEquals(HttpOperation("/api/system", "https", "GET", Map("X-Api-Key" -> "${credentials.api_key}")), step.remote)
    // A parse takes the raw output, a timestamp and the dynamic variables. Only the path named in
    // _tags is read, so serial is ignored.
    val parsed = step.parser.asInstanceOf[InterrogationParser[String]].parse("""{"model": "X100", "serial": "7"}""", 0L, Map()).get
    assertEquals(Map("model" -> "X100"), parsed.tags)
  }

  @Test
  def sectionsAndStepsErrors(): Unit = {
    assertEquals("No metadata section found", failure(ssh + json))
    assertEquals("More than one metadata section was found", failure(meta("") + meta("") + ssh + json))
    assertEquals("Found orphan remote operation section", failure(meta("") + ssh))
    // Two remote sections in a row leave the first without a parser, so a command that does
    // contain a parser can still fail as orphaned.
    assertEquals("Found orphan remote operation section", failure(meta("") + ssh + ssh + json))
    // A parser must follow a remote section; one placed first is an orphan even when a remote
    // comes after it.
    assertEquals("Found orphan parser section", failure(meta("") + json + ssh))
    assertEquals("No remote operations nor parsers were found in the command", failure(meta("") + "#! COMMENTS\nnone\n"))
    // Both names are unknown here, and the remote one is reported first.
    assertEquals("Unknown remote operation: FTP", failure(meta("") + "#! REMOTE::FTP\nget\n#! PARSER::CSV\n"))
    assertEquals("Unknown parser: CSV", failure(meta("") + ssh + "#! PARSER::CSV\n"))
    // Remote and parser types are checked in pairs: SNMP yields an SnmpResponse while JSON reads a
    // String.
    assertEquals("Output type (daldatix.collector.clients.snmp.SnmpResponse) of remote operation (SNMP) isn't compatible " +
      "with input type (String) of parser (JSON)", failure(meta("") + "#! REMOTE::SNMP\noid: 1.3.6.1.2.1.1.1.0\n" + json))
    // steps compile in order: a bad second step fails the command
    assertEquals("HTTP operation 'url' wasn't found", failure(meta("") + ssh + json + "#! REMOTE::HTTP\nprotocol: http\n" + json))
    // The appended lines continue the JSON section, so the model tag is defined both at top level
    // and inside the group.
    assertTrue(failure(meta("") + ssh + json + "_groups:\n  $.items:\n    _tags:\n      model:\n        _value: $.name\n")
      .contains("appears more than once"))
  }

  @Test
  def metadataErrors(): Unit = {
    // Malformed YAML gives the same message whether it sits in META or in a remote section.
    assertEquals("Failed to parse DSL as YAML", failure("#! META\nname: [cmd\n" + ssh + json))
    assertEquals("Failed to parse DSL as YAML", failure(meta("") + "#! REMOTE::HTTP\nurl: [/a\n" + json))
    assertEquals("Name wasn't found", failure("#! META\ndescription: d\ntype: monitoring\n" + ssh + json))
    assertEquals("Description is not a string", failure("#! META\nname: n\ndescription: [d]\ntype: monitoring\n" + ssh + json))
    assertEquals("Unknown type: other", failure(meta("", "other") + ssh + json))
  }

  @Test
  def monitoringMetadataReadsIntervalAndResourceFlag(): Unit = {
    val metricParser = "#! PARSER::JSON\n_metrics:\n  - _value.double:\n      _value: $.load\n    _tags:\n      name:\n        _constant: load\n"
    def metadata(body: String): Try[CollectorMonitoringCommandMetadata] =
      compiler.compile(meta(body, "monitoring") + ssh + metricParser).map { case CollectorMonitoringCommand(m, _) => m }

    // The interval is a number with a unit, and includes_resource_data sets the resource flag.
    assertEquals(CollectorMonitoringCommandMetadata("cmd", "a command", True, Some(30.seconds), true),
      metadata("monitoring_interval: 30 seconds\nincludes_resource_data: true").get)
    // an invalid new key falls back to the old one; no key at all is false
    assertEquals((None, true), metadata("includes_resource_data: maybe\nresource_check: 'TRUE'").map(m => (m.interval, m.resourceCommand)).get)
    assertFalse(metadata("").get.resourceCommand)
    // Unlike an invalid includes_resource_data, an invalid resource_check fails the compile.
    assertEquals("Resource command value is not a boolean value (true/false): maybe", failure(meta("resource_check: maybe", "monitoring") + ssh + metricParser))
    // The interval must be finite and numeric, and it must carry a unit; a bare 30 is rejected.
    assertEquals("Monitoring interval isn't finite: Inf", failure(meta("monitoring_interval: Inf", "monitoring") + ssh + metricParser))
    assertEquals("Monitoring interval can't be parsed as number: soon", failure(meta("monitoring_interval: soon", "monitoring") + ssh + metricParser))
    assertEquals("Monitoring interval is not a 'duration'", failure(meta("monitoring_interval: 30", "monitoring") + ssh + metricParser))
  }

  @Test
  def requiresFormsBuildTheConditionsAlgebra(): Unit = {
    def requirement(requires: String): Try[TagsRequirement] =
      // Compiles an interrogation command and returns only its tag requirement, so each case
      // varies the requires block alone.
      compiler.compile(meta(requires) + ssh + json).map { case CollectorInterrogationCommand(m, _) => m.requirement }

    val requires =
      """requires:
        |  os: {neq: linux}
        |  ssh: {exists: true}
        |  telnet: {exists: false}
        |  version: 80
        |  or:
        |    - vendor: Acme
        |    - vendor: Other
        |      model: {eq: x1}""".stripMargin
    // Top-level keys join with &. An or list joins its items with |, and keys within one item join
    // with &. exists: false negates Exists, and the number 80 is compared as the string "80".
    assertEquals(!Equals("os", "linux") & Exists("ssh") & !Exists("telnet") & Equals("version", "80") &
      (Equals("vendor", "Acme") | (Equals("vendor", "Other") & Equals("model", "x1"))), requirement(requires).get)
    assertEquals(Equals("vendor", "Acme") & Equals("model", "x1"), requirement("requires:\n  and:\n    - vendor: Acme\n    - model: x1").get)
    // No requires block gives EmptyRequirement rather than a condition.
    assertEquals(EmptyRequirement, requirement("").get)
    assertEquals("Wrong value in Exists operator. Should be true/false. Found: 'maybe'", failure(meta("requires:\n  ssh: {exists: maybe}") + ssh + json))
    // An operator outside the forms above fails, and the message shows both the operator and the
    // value.
    assertEquals("Tag requirement operation not exists: op: 'gt' value: '3'", failure(meta("requires:\n  cpu: {gt: 3}") + ssh + json))
    assertEquals("Tag requirements are not in a key/value format", failure(meta("requires: [a]") + ssh + json))
    assertTrue(failure(meta("requires:\n  a: [1]") + ssh + json).startsWith("Unknown tag requirement key/value type"))
  }

  @Test
  def httpAndSnmpOperationsFromYaml(): Unit = {
    // Compiles a one-step command from the given sections and returns that step's remote
    // operation.
    def remote(section: String, parser: String): RemoteOperation = compiler.compile(meta("") + section + parser).get.steps.head.remote

    assertEquals(HttpOperation("/a", "http", "POST", Map("Accept" -> "text/xml"), Some("<q/>")),
      remote("#! REMOTE::HTTP\nurl: /a\nprotocol: http\nmethod: POST\nheaders:\n  Accept: text/xml\nbody: <q/>\n", json))
    // protocol is required even when url is present, and only http and https are accepted.
    assertEquals("HTTP operation 'protocol' wasn't found", failure(meta("") + "#! REMOTE::HTTP\nurl: /a\n" + json))
    assertEquals("Unknown HTTP protocol: ftp (should be one of http, https)", failure(meta("") + "#! REMOTE::HTTP\nurl: /a\nprotocol: ftp\n" + json))
    assertEquals("HTTP operation headers are not in a key/value format", failure(meta("") + "#! REMOTE::HTTP\nurl: /a\nprotocol: http\nheaders: [a]\n" + json))

    // Without type or output keys, an SNMP operation is a scalar read in value mode.
    assertEquals(SnmpScalarOperation("1.3.6.1.2.1.1.1.0", SnmpValueMode), remote("#! REMOTE::SNMP\noid: 1.3.6.1.2.1.1.1.0\n", snmp))
    // A table operation keeps its column numbers. Columns are turned into a Seq for the
    // comparison.
    val table = remote("#! REMOTE::SNMP\noid: 1.3.6.1.2.1.2.2\ntype: table\ncolumns: [2, 10]\noutput: csv\n", snmp).asInstanceOf[SnmpTableOperation]
    assertEquals(("1.3.6.1.2.1.2.2", Seq(2, 10), SnmpCsvMode), (table.oid, table.columns.toSeq, table.outputType))
    assertEquals("SNMP operation 'oid' wasn't found", failure(meta("") + "#! REMOTE::SNMP\ntype: table\n" + snmp))
    assertEquals("Unknown SNMP operation type: walk (should be scalar or table)", failure(meta("") + "#! REMOTE::SNMP\noid: '1'\ntype: walk\n" + snmp))
    assertEquals("Unknown SNMP output mode: xml (should be one of value, csv)", failure(meta("") + "#! REMOTE::SNMP\noid: '1'\noutput: xml\n" + snmp))
    assertTrue(failure(meta("") + "#! REMOTE::SNMP\noid: '1'\ntype: table\ncolumns: [a]\n" + snmp).startsWith("SNMP table columns are not a list"))
  }
}
