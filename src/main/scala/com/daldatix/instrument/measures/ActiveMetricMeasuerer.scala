/*
 * Records metrics in one Dropwizard MetricRegistry per instance: timers, counters and meters are
 * fetched or created by path and converted to this package's metric types. Failed lookups are
 * logged and answered with a fresh, unregistered metric, so callers can still record. Subscribe,
 * initialize and collectStatistics each hand that same registry to the caller's function straight
 * away.
 */
package com.daldatix.instrument.measures

import com.codahale.metrics.{Counter => _, Meter => _, Timer => _, _}
import com.daldatix.instrument.measures.metrics._
import org.slf4j.Logger

/**
  * The active implementation of the [[MetricMeasurer]] trait
  *
  * @param logger The logger provided by the subscriber to use for logging
  */
class ActiveMetricMeasuerer(logger: => Logger) extends MetricMeasurer with MeasurerStatistics[MetricRegistry, ActiveMetricMeasuerer.MetricStatistics] with LazyInitializationMeasurer[MetricRegistry] {
  private val metricRegistry = new com.codahale.metrics.MetricRegistry()

  /**
   * The subscriber is called right away with the logger and registry, not held until initialize
   * runs.
   */
  override def subscribe(subscriber: (Logger, MetricRegistry) => Unit): Unit = {
    subscriber(logger, metricRegistry)
  }

  override def initialize(func: (MetricRegistry) => Unit): Unit = {
    func(metricRegistry)
  }

  override def getTimer(path: String): metrics.Timer = {
    import TimerConverter._

    // Dropwizard throws IllegalArgumentException when path already holds a metric of another type;
    // the Timer created here is not registered, so its readings never appear in collectStatistics.
    scala.util.Try(metricRegistry.timer(path)).recover{ case ex: Throwable => {
      logger.warn(s"Failed to get Timer $path error: ${ex.getMessage}", ex)
      new com.codahale.metrics.Timer
    }}.get.toTimer
  }

  override def getCounter(path: String): metrics.Counter = {
    import CounterConverter._

    scala.util.Try(metricRegistry.counter(path)).recover{ case ex: Throwable => {
      logger.warn(s"Failed to get Counter $path error: ${ex.getMessage}", ex)
      new com.codahale.metrics.Counter
    }}.get.toCounter
  }

  override def removeMetric(path: String): Boolean = {
    // remove yields true only when a metric was registered under path; an exception is logged and
    // also reported as false.
    scala.util.Try(metricRegistry.remove(path)).recover {
      case ex: Throwable => {
        logger.warn(s"Failed to remove $path error: ${ex.getMessage}", ex)
        false
      }
    }.get
  }

  override def getMeter(path: String): metrics.Meter = {
    import MeterConverter._

    scala.util.Try(metricRegistry.meter(path)).recover{ case ex: Throwable => {
      logger.warn(s"Failed to get Meter $path error: ${ex.getMessage}", ex)
      new com.codahale.metrics.Meter
    }}.get.toMeter
  }

  override def collectStatistics(func: MetricRegistry => Map[String, ActiveMetricMeasuerer.MetricStatistics]): Map[String, ActiveMetricMeasuerer.MetricStatistics] = {
    func(metricRegistry)
  }

  protected class NameBasedMetricFilter(needle: String) extends MetricFilter {
    override def matches(name: String, metric: Metric): Boolean = {
      name.equalsIgnoreCase(needle)
    }
  }
}

/** Companion object for the [[ActiveMetricMeasuerer]] class */
object ActiveMetricMeasuerer {
  type MetricStatistics = Map[String, Metric]
}
