package com.daldatix.instrument.measures

import com.daldatix.instrument.measures.metrics._
import org.slf4j.Logger

/** Provides lazy-initialziation for specialized measurers, so that adding things that subscribe to a [[MetricMeasurer]]
  * is delayed until the MetricMeasurer is fully ready
  *
  * @tparam T The type initiating the measurement
  */
trait LazyInitializationMeasurer[T] {
  /** Provides subscription capabilities to this [[MetricMeasurer]] implementation
    *
    * @param subscriber Closure that will be called with a logger and this instance's measured object when this
    *                   instance is ready for use
    */
  def subscribe(subscriber: (Logger, T) => Unit): Unit

  /** Called by the initiating class when it is ready for use
    */
  def initialize(func: T => Unit): Unit
}

/** Provides access to the statistics of the recorded metrics (if any)
  */
trait MeasurerStatistics[T, U] {

  /** Collects the statistics of the recorded metrics for external consultation
    *
    * @param func The function to be called to collect the statistics
    * @return A map of statistics representing the recorded metrics
    */
  def collectStatistics(func: T => Map[String, U]): Map[String, U]
}

/**
 * Getters in the active implementation never throw: on registry failure they log and return a
 * working but unregistered metric. Repeated calls with one path share the metric already
 * registered under it, while the empty implementation hands out no-op metrics.
 */
trait MetricMeasurer {
  def getTimer(path: String): Timer

  def getCounter(path: String): Counter

  def removeMetric(path: String): Boolean

  def getMeter(path: String): Meter
}
