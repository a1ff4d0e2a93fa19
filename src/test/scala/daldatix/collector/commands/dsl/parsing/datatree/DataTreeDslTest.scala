/*
 * Runs JSON data-tree parser DSLs through DataTreeTesting and checks the parsed metrics, tags and
 * dynamic variables, or the start of the failure message. The cases cover nested groups and
 * duplicate tag keys, and line omitters that trim the text before parsing. They also cover the
 * _metrics and _optional_metrics sections, complex values, DSL variables, dynamic variables, AWK
 * _transform sections and operator errors.
 */
package daldatix.collector.commands.dsl.parsing.datatree

import com.daldatix.metrics.{ComplexMetric, DoubleMetric}
import daldatix.collector.commands.dsl.parsing.datatree.DataTreeTesting._
import daldatix.collector.commands.parsing.{InterrogationParserResult, MonitoringParserResult}
import org.junit.Assert._
import org.junit.Test
import spray.json._

import scala.util.Success

class DataTreeDslTest {
  /**
   * Default input: one host field and two disks, which tests read through $.disks[*].
   */
  private val disks = """{"host": "h", "disks": [{"id": "a", "free": 1}, {"id": "b", "free": 2}]}"""

  /**
   * metrics compiles the DSL as a monitoring command and tags as an interrogation one; both stamp
   * results with time 7.
   */
  private def metrics(dsl: String, data: String = disks) = parse("JSON", dsl, data)

  private def tags(dsl: String, data: String = disks) = parse("JSON", dsl, data, monitoring = false)

  @Test def nestedGroupsAndDuplicateKeys(): Unit = {
    val dsl = """_metrics:
                |  - _groups:
                |      "$.hosts[*]":
                |        _tags: {host: {_value: $.name}}
                |        _groups:
                |          "$.disks[*]":
                |            _tags: {disk: {_value: $.id}}
                |            _value.double: {_value: $.free}""".stripMargin
    // Tags of each enclosing group carry into the metrics of the groups inside it. This gives one
    // metric per disk with its host: two for h1 and one for h2.
    assertEquals(Success(MonitoringParserResult(Set(
      DoubleMetric(Map("host" -> "h1", "disk" -> "a"), 1.0, 7L), DoubleMetric(Map("host" -> "h1", "disk" -> "b"), 2.0, 7L),
      DoubleMetric(Map("host" -> "h2", "disk" -> "a"), 3.0, 7L)), Map())),
      metrics(dsl, """{"hosts": [{"name": "h1", "disks": [{"id": "a", "free": 1}, {"id": "b", "free": 2}]},
                     | {"name": "h2", "disks": [{"id": "a", "free": 3}]}]}""".stripMargin))
    // A top-level host tag added above the groups clashes with the host tag that each group sets.
    assertFails("The key TagKey(host) appears more than once", metrics(dsl.replace("  - _groups", "  - _tags: {host: {_constant: x}}\n    _groups")))

    // Two group paths that format to the same name: both groups count
    val sameName = """_vars: {a: "$.disks[*]", b: "$.disks[*]"}
                     |_metrics:
                     |  - _groups:
                     |      "${a}": {_tags: {disk: {_value: $.id}}}
                     |      "${b}": {_value.double: {_value: $.free}}""".stripMargin
    // The disk tag from ${a} and the value from ${b} end up in the same metric for each disk.
    assertEquals(Success(MonitoringParserResult(Set(
      DoubleMetric(Map("disk" -> "a"), 1.0, 7L), DoubleMetric(Map("disk" -> "b"), 2.0, 7L)), Map())), metrics(sameName))
    // Adding a disk tag to the second group collides with the first, so both groups apply to the
    // same nodes.
    assertFails("The key TagKey(disk) appears more than once", metrics(sameName.replace("_value.double: {", "_tags: {disk: {_constant: x}}, _value.double: {")))
  }

  @Test def omitters(): Unit = {
    val expected = Success(InterrogationParserResult(Map("host" -> "h"), Map()))
    val dsl = "_tags: {host: {_value: $.host}}\n_omit: "
    // _top and _bottom drop that many lines from the start and the end, leaving only the JSON to
    // parse.
    assertEquals(expected, tags(dsl + "{_top: 1, _bottom: 1}", s"header\n$disks\nfooter"))
    // Omitters in a list apply in turn. The regex removes the comment line, and _top then removes
    // the header.
    assertEquals(expected, tags(dsl + "[{_regex: '#.*'}, {_top: 1}]", s"# note\nheader\n$disks"))
    // Omitter values must be integers; a non-numeric string and a boolean fail with different
    // messages.
    assertFails("Value of '_top' is a string which doesn't represent an integer", tags(dsl + "{_top: x}"))
    assertFails("No known line omitters defined in '_omit' section", tags(dsl + "{}"))
    assertFails("Not valid regex", tags(dsl + "[{_regex: '['}]"))
    assertFails("The '_omit' section isn't in a key/value format", tags(dsl + "3"))
    assertFails("Unknown omitter: _first -> 1", tags(dsl + "[{_first: 1}]"))
    assertFails("Value of '_top' isn't an integer", tags(dsl + "[{_top: true}]"))
  }

  @Test def metricsSections(): Unit = {
    val node = "\n  - _value.double: {_value: $.missing}"
    // When the value path matches nothing, _optional_metrics gives an empty result while _metrics
    // fails.
    assertEquals(Success(MonitoringParserResult(Set(), Map())), metrics("_optional_metrics:" + node))
    assertFails("No metrics nor dynamic variables were parsed from the tree", metrics("_metrics:" + node))
    assertFails("No nodes were found under '_metrics' section", metrics("_metrics: []"))
    // The two sections exclude each other.
    assertFails("Parser must have only one of '_metrics' or '_optional_metrics' sections", metrics(s"_metrics:$node\n_optional_metrics:$node"))
    assertFails("No metrics nor dynamic variables were defined", metrics("_vars: {}"))
  }

  @Test def complexValues(): Unit = {
    val dsl = """_metrics:
                |  - _tags: {metric: {_constant: disks}}
                |    _groups:
                |      "$.disks[*]":
                |        _value.complex: {id: {_value: $.id}, free: {_value: $.free}}""".stripMargin
    val a = JsObject("id" -> JsString("a"), "free" -> JsString("1"))
    val b = JsObject("id" -> JsString("b"), "free" -> JsString("2"))
    val tags = Map("metric" -> "disks")
    // Complex values are built as JSON objects of strings, so free 1 becomes "1", with one metric
    // per disk.
    assertEquals(Set(ComplexMetric(tags, a, 7L), ComplexMetric(tags, b, 7L)), metrics(dsl).get.asInstanceOf[MonitoringParserResult].metrics)
    // complex-array gathers the objects of all groups into a single metric holding a JsArray.
    // Element order isn't asserted, hence the set comparison.
    metrics(dsl.replace("  - _tags", "  - _value: complex-array\n    _tags")).get.asInstanceOf[MonitoringParserResult].metrics.toSeq match {
      case Seq(ComplexMetric(`tags`, JsArray(elements), 7L)) => assertEquals(Set(a, b), elements.toSet)
      case other => fail(other.toString)
    }
    assertFails("Value type defined as complex-array but no complex value sections were found",
      metrics("_metrics:\n  - _value: complex-array\n    _value.double: {_value: $.host}"))
  }

  @Test def dslVariables(): Unit = {
    // Variables expand in _constant, in _count paths and in AWK _transform code. The constant
    // keeps the path text, and the count finds 2 disks.
    assertEquals(Success(InterrogationParserResult(Map("path" -> "$.disks", "n" -> "2", "t" -> "a"), Map())), tags(
      """_vars: {list: $.disks, first: a}
        |_tags: {path: {_constant: "${list}"}, n: {_count: "${list}[*]"}}
        |_transform: {_tags: {t: 'BEGIN { print "${first}" }'}}""".stripMargin))
    // A reference to an undefined variable fails.
    assertTrue(tags("_tags: {path: {_value: '${unknown}'}}").isFailure)
    assertFails("The '_vars' section isn't in a key/value format", tags("_vars: [a]\n_tags: {h: {_value: $.host}}"))
  }

  @Test def dynamicVariables(): Unit = {
    val dsl = "_dynamic_vars:\n  _dynamic: {disk: {_value: '$.disks[*].id'}}"
    // The names of dynamic variables are known from the compiled parser before any parse.
    assertEquals(Set("disk"), parser("JSON", dsl).get.parsedVariablesKeys)
    // Dynamic variables gather every matched id into a set. They come out the same for both
    // command types.
    assertEquals(Success(MonitoringParserResult(Set(), Map("disk" -> Set("a", "b")))), metrics(dsl))
    assertEquals(Success(InterrogationParserResult(Map(), Map("disk" -> Set("a", "b")))), tags(dsl))
    // _dynamic_vars accepts no _groups section.
    assertFails("No groups are allowed", tags("_dynamic_vars:\n  _groups: {'$.disks[*]': {_dynamic: {d: {_value: $.id}}}}"))
    assertFails("'_dynamic_vars' section is not in key-value format", tags("_dynamic_vars: x"))
  }

  @Test def transformations(): Unit = {
    // The transform's AWK code reads _temp values through temp() and tags already parsed through
    // tag(), so h and a give h-a. Temp values don't appear in the result.
    val dsl = """_tags: {host: {_value: $.host}}
                |_temp: {first: {_value: '$.disks[0].id'}}
                |_transform:
                |  _tags: {full: 'BEGIN { print tag("host") "-" temp("first") }'}""".stripMargin
    assertEquals(Success(InterrogationParserResult(Map("host" -> "h", "full" -> "h-a"), Map())), tags(dsl))
    // A _temp section inside _transform fails.
    assertFails("Found temporary variables in '_transform' section", tags(dsl + "\n  _temp: {x: 'BEGIN { print 1 }'}"))
    assertFails("'_transform' section is not in key-value format", tags("_tags: {h: {_value: $.host}}\n_transform: x"))
  }

  @Test def operatorErrors(): Unit = {
    assertFails("Unknown operator: _foo", tags("_tags: {h: {_foo: x}}"))
    // Each tag holds exactly one operator.
    assertFails("More than one key/value found in the operator section", tags("_tags: {h: {_value: $.host, _count: $.host}}"))
    assertFails("Failed to compile operators in '_tags' section", tags("_tags: x"))
    assertFails("No interrogation nor dynamic variables were defined", tags("_vars: {}"))
    // A metric value key is not allowed in an interrogation parser.
    assertFails("Found non-allowed keys", tags("_tags: {h: {_value: $.host}}\n_value.double: {_value: $.host}"))
    // A metric node needs a value key and may not have both a double and a complex one.
    assertFails("Couldn't find any key of the following types", metrics("_metrics:\n  - _tags: {h: {_value: $.host}}"))
    assertFails("Found conflicting keys", metrics("_metrics:\n  - _value.double: {_value: $.host}\n    _value.complex: {c: {_value: $.host}}"))
  }
}
