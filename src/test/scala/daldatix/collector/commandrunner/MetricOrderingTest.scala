/*
 * Checks MetricOrdering on a mix of double and complex metrics. Sorting gives the same result
 * whatever the input order, equal metrics compare as 0, and swapping the two arguments flips the
 * sign of the result.
 */
package daldatix.collector.commandrunner

import com.daldatix.metrics.{ComplexMetric, DoubleMetric}
import org.junit.Assert._
import org.junit.Test
import spray.json._

class MetricOrderingTest {
  @Test def ordersMetricsWhateverTheirInputOrder(): Unit = {
    val ordering = new MetricOrdering
    val metrics = Seq(DoubleMetric(Map("if" -> "eth0"), 1.5, 10), DoubleMetric(Map("if" -> "eth1"), 1.5, 10),
      ComplexMetric(Map("if" -> "eth0"), """{"a": "1"}""".parseJson, 10), ComplexMetric(Map(), JsArray(), 20))
    val sorted = metrics.sorted(ordering)
    assertEquals(sorted, metrics.reverse.sorted(ordering))
    assertEquals(0, ordering.compare(metrics.head, DoubleMetric(Map("if" -> "eth0"), 1.5, 10)))
    for (m1 <- metrics; m2 <- metrics if m1 != m2) assertEquals(-Integer.signum(ordering.compare(m1, m2)), Integer.signum(ordering.compare(m2, m1)))
    // A one-entry map sorts before a two-entry map even though its value is larger. When sizes are
    // equal, the key decides before the value.
    assertTrue(ordering.mapOrdering.compare(Map("a" -> "9"), Map("a" -> "0", "b" -> "0")) < 0)
    assertTrue(ordering.mapOrdering.compare(Map("a" -> "1"), Map("a" -> "2")) < 0)
    assertTrue(ordering.mapOrdering.compare(Map("b" -> "1"), Map("a" -> "2")) > 0)
  }
}
