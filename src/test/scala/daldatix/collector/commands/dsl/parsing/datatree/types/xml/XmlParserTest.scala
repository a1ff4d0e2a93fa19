/*
 * Checks the XML data-tree parser. It covers group metrics over element paths, the _text,
 * _attribute, _name, _count and _sum operators, the error for malformed XML, and that extracted
 * nodes keep their parent.
 */
package daldatix.collector.commands.dsl.parsing.datatree.types.xml

import com.daldatix.metrics.DoubleMetric
import daldatix.collector.commands.parsing.datatree.NoopLineOmitter
import daldatix.collector.commands.parsing.datatree.types.xml.{StringToXmlParser, XmlChildExtractor}
import daldatix.collector.commands.dsl.parsing.datatree.DataTreeTesting._
import daldatix.collector.commands.parsing.{InterrogationParserResult, MonitoringParserResult}
import org.junit.Assert._
import org.junit.Test

import scala.util.Success

class XmlParserTest {
  private val xml = "<root><item id='a'><sub>1</sub><sub>2</sub></item><item id='b'><sub>5</sub></item></root>"

  /**
   * Each item group yields one metric. Item a has two sub children summing 1+2 = 3.0, and item b
   * has one sub of 5.
   */
  @Test def parsesMetricsOfXmlOutput(): Unit =
    assertEquals(Success(MonitoringParserResult(Set(
      DoubleMetric(Map("id" -> "a", "subs" -> "2"), 3.0, 7L),
      DoubleMetric(Map("id" -> "b", "subs" -> "1"), 5.0, 7L)), Map())),
      parse("XML",
        """_metrics:
          |  - _groups:
          |      /root/item:
          |        _tags:
          |          id: {_attribute: {_name: id}}
          |          subs: {_count: sub}
          |        _value.double: {_sum: sub}""".stripMargin, xml))

  @Test def operators(): Unit = {
    assertEquals(Success(InterrogationParserResult(Map("t" -> "5", "a" -> "b", "n" -> "sub", "r" -> "root"), Map())),
      parse("XML",
        """_tags:
          |  t: {_text: "item[@id='b']/sub"}
          |  a: {_attribute: {_name: id, _path: "item[sub='5']"}}
          |  n: {_name: item/*}
          |  r: {_name: ""}""".stripMargin, xml, monitoring = false))
    // Unclosed markup fails the parse instead of producing empty tags.
    assertFails("Failed to parse XML", parse("XML", "_tags: {r: {_name: ''}}", "<root>", monitoring = false))
    // Sums are rendered as doubles: 2+2 gives "4.0".
    assertEquals(Success(InterrogationParserResult(Map("s" -> "4.0"), Map())),
      parse("XML", "_tags: {s: {_sum: v}}", "<r><v>2</v><v>2</v></r>", monitoring = false))
  }

  @Test def aNodeStaysWhereItIsWhenItsParentIsTaken(): Unit = {
    // Extraction doesn't detach the node: item b still reports root as its parent and keeps its
    // attribute.
    val item = new XmlChildExtractor(1).extract(new StringToXmlParser(NoopLineOmitter).parse(xml).get, "item[@id='b']").head
    assertEquals("root", item.parent.get.name)
    assertEquals(Some("b"), item.attribute("id"))
  }
}
