/*
 * Checks the JSON data-tree parser end to end. It covers metrics built from groups over an array,
 * the tag operators _constant, _value, _count and _sum, and the handling of duplicate and null
 * values.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.json

import com.daldatix.metrics.DoubleMetric
import daldatix.collector.commands.dsl.parsing.datatree.DataTreeTesting._
import daldatix.collector.commands.parsing.{InterrogationParserResult, MonitoringParserResult}
import org.junit.Assert._
import org.junit.Test

import scala.util.Success

class JsonParserTest {
  /**
   * _metrics may be a map of named nodes as well as a list, and the node name doesn't appear among
   * the tags.
   */
  @Test def parsesMetricsOfJsonOutput(): Unit =
    assertEquals(Success(MonitoringParserResult(Set(
      DoubleMetric(Map("metric" -> "used", "target" -> "/"), 10.0, 7L),
      DoubleMetric(Map("metric" -> "used", "target" -> "/home"), 20.0, 7L)), Map())),
      parse("JSON",
        """_metrics:
          |  used:
          |    _tags: {metric: {_constant: used}}
          |    _groups:
          |      "$.filesystems[*]":
          |        _tags: {target: {_value: $.target}}
          |        _value.double: {_value: $.used}""".stripMargin,
        """{"filesystems": [{"target": "/", "used": 10}, {"target": "/home", "used": 20}]}"""))

  @Test def operators(): Unit =
    // _sum renders as a double, so 1+2+3 gives "6.0", while _count gives "3".
    assertEquals(Success(InterrogationParserResult(Map("c" -> "x", "v" -> "a", "n" -> "3", "s" -> "6.0"), Map())),
      parse("JSON",
        """_tags:
          |  c: {_constant: x}
          |  v: {_value: $.name}
          |  n: {_count: "$.v[*]"}
          |  s: {_sum: "$.v[*]"}""".stripMargin, """{"name": "a", "v": [1, 2, 3]}""", monitoring = false))

  @Test def equalValuesEachCountAndNullsAreSkipped(): Unit =
    // Duplicate values are counted and summed each time (2+2+3 = 7.0). The null in w yields no
    // dynamic value, leaving only "1".
    assertEquals(Success(InterrogationParserResult(Map("n" -> "3", "s" -> "7.0"), Map("d" -> Set("1")))),
      parse("JSON",
        """_tags:
          |  n: {_count: "$.v[*]"}
          |  s: {_sum: "$.v[*]"}
          |_dynamic_vars:
          |  _dynamic: {d: {_value: "$.w[*]"}}""".stripMargin, """{"v": [2, 2, 3], "w": [1, null]}""", monitoring = false))
}
