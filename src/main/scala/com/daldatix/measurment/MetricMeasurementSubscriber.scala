package com.daldatix.measurment

import java.util.concurrent.TimeUnit

import com.codahale.metrics.{MetricRegistry, Slf4jReporter}
import com.daldatix.instrument.measures.{LazyInitializationMeasurer, MetricMeasurer}
import org.slf4j.Logger

object MetricMeasurementSubscriber {
  /**
   * A method that could be used to subscribe to metrics and dump them when they are collected.
   */
  def subscribe(measurer: MetricMeasurer): Unit = {
    measurer match {
      // The type argument is erased at runtime, so any LazyInitializationMeasurer matches;
      // @unchecked only silences the warning.
      case lazyMetricMeasurer: LazyInitializationMeasurer[MetricRegistry @unchecked] =>
        lazyMetricMeasurer.subscribe(metricRegistrySubscriber)
      // Other measurers get no reporter, so their metrics are never logged.
      case _ =>
      // do not subscribe
    }
  }

  private def metricRegistrySubscriber(logger: Logger, metricRegistry: MetricRegistry): Unit = {
    // Each call starts its own reporter, which logs every 30 seconds.
    Slf4jReporter.forRegistry(metricRegistry).outputTo(logger).build().start(30, TimeUnit.SECONDS)
  }
}
