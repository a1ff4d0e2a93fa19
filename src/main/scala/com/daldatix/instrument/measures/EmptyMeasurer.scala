/*
 * Returns the same EmptyTimer, EmptyCounter and EmptyMeter objects for every path, and
 * removeMetric always returns true without touching any registry.
 */
package com.daldatix.instrument.measures

import com.daldatix.instrument.measures.metrics._

/**
  * A null-implementation of the [[MetricMeasurer]] trait
  */
object EmptyMeasurer extends MetricMeasurer {
  override def getTimer(path: String): Timer = EmptyTimer

  override def getCounter(path: String): Counter = EmptyCounter

  override def removeMetric(path: String): Boolean = true

  override def getMeter(path: String): Meter = EmptyMeter
}
