/*
 * Compiles commands whose steps use AWK parsers, or JSON with AWK _transform code, and runs the
 * parsers on sample text. It covers tags and dynamic variables in interrogation, double and
 * complex metrics in monitoring, and passing dynamic variables from one step to the next. It also
 * covers compile and run failures, and two parsers running at once on separate threads.
 */
package daldatix.collector.commands.parsing.awk

import com.daldatix.metrics.{ComplexMetric, DoubleMetric}
import daldatix.collector.commands.dsl.CollectorCommandDslCompilerFactory
import daldatix.collector.commands.parsing.{CollectorParser, InterrogationParserResult, MonitoringParserResult}
import org.junit.Assert._
import org.junit.Test
import spray.json.{JsObject, JsString}

import scala.util.Try

class AwkParsersTest {
  private val compiler = new CollectorCommandDslCompilerFactory(10).createFullCompiler()

  /** A command of one step per parser body, each behind an SSH operation. */
  private def compile(commandType: String, parserName: String, parsers: String*): Try[Seq[CollectorParser[String]]] =
    compiler.compile(s"#! META\nname: cmd\ndescription: d\ntype: $commandType\n" +
      parsers.map(p => s"#! REMOTE::SSH\nshow\n#! PARSER::$parserName\n$p\n").mkString)
      .map(_.steps.map(_.parser.asInstanceOf[CollectorParser[String]]))

  /**
   * Returns the message of a failed attempt; a success throws from .get and fails the test.
   */
  private def failure(attempt: Try[_]): String = attempt.failed.get.getMessage

  @Test
  def interrogationGivesTagsAndDynamicVariables(): Unit = {
    // Unpacking as a one-element Seq checks there is one step. dynamic() with two arguments
    // records a value, and its name is listed before any parse.
    val Seq(parser) = compile("interrogation", "AWK", """/^Version/ { setTag("version", $2) } /^port/ { dynamic("port", $2) }""").get
    assertEquals(Set("port"), parser.parsedVariablesKeys)
    // Both port lines go into one set under the same name.
    assertEquals(InterrogationParserResult(Map("version" -> "1.2"), Map("port" -> Set("eth0", "eth1"))),
      parser.parse("Version 1.2\nport eth0\nport eth1\n", 0L, Map()).get)
  }

  @Test
  def monitoringGivesMetricsWithTagsAtTheGivenTime(): Unit = {
    // Each row fills t with the if tag and f with the complex fields, and delete t clears t for
    // the next row. The parse time 5 stamps every metric, and complex fields come out as JSON
    // strings.
    val Seq(parser) = compile("monitoring", "AWK", """{ t["if"] = $1; addDoubleMetric($2, t); f["state"] = $3; addComplexMetric(f, t); delete t }""").get
    val result = parser.parse("eth0 10 up\neth1 2.5 down\n", 5L, Map()).get
    assertEquals(MonitoringParserResult(Set(
      DoubleMetric(Map("if" -> "eth0"), 10.0, 5L), DoubleMetric(Map("if" -> "eth1"), 2.5, 5L),
      ComplexMetric(Map("if" -> "eth0"), JsObject("state" -> JsString("up")), 5L),
      ComplexMetric(Map("if" -> "eth1"), JsObject("state" -> JsString("down")), 5L)), Map()), result)
  }

  @Test
  def laterStepReadsTheDynamicVariablesOfTheStepBefore(): Unit = {
    // Results of the first step feed the second through its third argument, so dynamic("port")
    // with one argument reads eth0.
    val Seq(first, second) = compile("interrogation", "AWK", """{ dynamic("port", $1) }""", """{ setTag(dynamic("port") "_speed", $1) }""").get
    val ports = first.parse("eth0\n", 0L, Map()).get.dynamicVariables
    assertEquals(Map("port" -> Set("eth0")), ports)
    assertEquals(InterrogationParserResult(Map("eth0_speed" -> "1000"), Map()),
      second.parse("1000\n", 0L, ports.mapValues(_.head)).get)
  }

  @Test
  def transformComputesAValueFromTheRow(): Unit = {
    // AWK in _transform reads the row's tag, double value and temp values. 10 * 8 gives 80 and 2.5
    // * 8 gives 20 before the kb unit. The temp value doesn't become a tag.
    val Seq(parser) = compile("monitoring", "JSON",
      """_metrics:
        |  - _groups:
        |      $.ifs[*]:
        |        _tags:
        |          name:
        |            _value: $.name
        |        _temp:
        |          unit:
        |            _constant: kb
        |        _value.double:
        |          _value: $.in
        |    _transform:
        |      _tags:
        |        label: 'BEGIN { print tag("name") "/" double() * 8 temp("unit") }'""".stripMargin).get
    val result = parser.parse("""{"ifs": [{"name": "eth0", "in": 10}, {"name": "eth1", "in": 2.5}]}""", 7L, Map())
    assertEquals(Set(DoubleMetric(Map("name" -> "eth0", "label" -> "eth0/80kb"), 10.0, 7L),
      DoubleMetric(Map("name" -> "eth1", "label" -> "eth1/20kb"), 2.5, 7L)), result.get.asInstanceOf[MonitoringParserResult].metrics)
  }

  @Test
  def badCodeAndUnknownVariablesFailWithAMessage(): Unit = {
    // A syntax error is reported at compile time, naming the command.
    assertTrue(failure(compile("interrogation", "AWK", "{ setTag(\"a\", $1 }")).contains("Invalid AWK code of command 'cmd'"))
    // the second step may read only what the first writes; the first, nothing
    assertEquals("AWK code of command 'cmd' reads unknown variables: dynamic(\"speed\")",
      failure(compile("interrogation", "AWK", """{ dynamic("port", $1) }""", """{ setTag("s", dynamic("speed")) }""")))
    // double() isn't accepted in a plain AWK parser, and the message names the call.
    assertTrue(failure(compile("monitoring", "AWK", "{ t[1] = double(); addDoubleMetric(1, t) }")).contains("double()"))
    // tag("x") names a tag the parser doesn't set, so the transform fails to compile with the call
    // named.
    assertTrue(failure(compile("monitoring", "JSON",
      "_metrics:\n  - _value.double:\n      _value: $.in\n    _transform:\n      _tags:\n        a: 'BEGIN { print tag(\"x\") }'")).contains("tag(\"x\")"))
    // a run that fails gives a Failure naming the command
    val Seq(parser) = compile("monitoring", "AWK", "{ addDoubleMetric($1, t) }").get
    assertTrue(failure(parser.parse("n/a\n", 0L, Map())).startsWith("AWK code of command 'cmd' failed"))
  }

  @Test
  def programsRunAtOnceKeepTheirOwnResults(): Unit = {
    // NR makes each tag name unique per line, so results mixed between runs would show up as extra
    // or missing keys.
    val Seq(a) = compile("interrogation", "AWK", """{ setTag("a" NR, $1); dynamic("a", $1) }""").get
    val Seq(b) = compile("interrogation", "AWK", """{ setTag("b" NR, $1) }""").get
    val input = (1 to 200).mkString("\n")
    val expectedA = InterrogationParserResult((1 to 200).map(i => s"a$i" -> s"$i").toMap, Map("a" -> (1 to 200).map(_.toString).toSet))
    val expectedB = InterrogationParserResult((1 to 200).map(i => s"b$i" -> s"$i").toMap, Map())
    // Each thread writes only its own slot, which is read after join.
    val results = Array.fill(2)(Seq[Any]())
    val threads = Seq(a, b).zipWithIndex.map { case (parser, i) =>
      // Each parser runs 30 times over 200 lines on its own thread while the other runs.
      new Thread(() => results(i) = (1 to 30).map(_ => parser.parse(input, 0L, Map()).get))
    }
    threads.foreach(_.start())
    threads.foreach(_.join())
    // counted, so that a mix is reported without printing every result
    assertEquals(30, results(0).count(_ == expectedA))
    assertEquals(30, results(1).count(_ == expectedB))
  }
}
