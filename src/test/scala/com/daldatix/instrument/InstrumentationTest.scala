/*
 * Tests the Instrumentation helpers against an ActiveMetricMeasuerer: measure records a timer and
 * returns the body's value, counters are named after the class plus a suffix, and a counter
 * brought down to zero leaves the registry.
 */
package com.daldatix.instrument

import com.daldatix.instrument.measures.{ActiveMetricMeasuerer, MetricMeasurer, MetricStatisticsGenerator}
import org.junit.Assert._
import org.junit.Test
import org.slf4j.LoggerFactory

class InstrumentationTest {
  /**
   * Instrumentation takes its measurer implicitly, so Probe receives it as an implicit parameter.
   */
  class Probe(implicit val metricMeasurer: MetricMeasurer) extends Instrumentation {
    def run(): Int = measure(42)(Some("op"))
    def up(): Unit = findCounter("live").increment()
    def down(): Unit = decrementOrRemoveCounter("live")
  }

  @Test def measuresIntoTheRegistry(): Unit = {
    val measurer = new ActiveMetricMeasuerer(LoggerFactory.getLogger(getClass))
    val probe = new Probe()(measurer)
    def stats(kind: String) = measurer.collectStatistics(MetricStatisticsGenerator.generateRegistryStatistics)(kind)
    val name = classOf[Probe].getName

    assertEquals(42, probe.run())
    assertEquals(1L, stats("timers")(s"$name-op").asInstanceOf[com.codahale.metrics.Timer].getCount)
    // Two increments and one decrement leave a count of 1; the next decrement removes the counter,
    // which leaves the counters map empty.
    probe.up(); probe.up(); probe.down()
    assertEquals(1L, measurer.getCounter(s"$name-live").count)
    probe.down()
    assertEquals(Map(), stats("counters"))
    // A path holding another kind of metric gives a working counter outside the registry.
    val detached = measurer.getCounter(s"$name-op")
    detached.increment()
    assertEquals(1L, detached.count)
    // All five kinds of statistics appear even when some are empty.
    assertEquals(Set("gauges", "counters", "histograms", "meters", "timers"), measurer.collectStatistics(MetricStatisticsGenerator.generateRegistryStatistics).keySet)
  }
}
