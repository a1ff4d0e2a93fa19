package com.daldatix.server.utils

import com.codahale.metrics.{MetricRegistry, Slf4jReporter}

/**
 * Reports the metrics of a registry to a logger at a fixed period; dropwizard's Slf4jReporter does
 * the work: `forRegistry(registry).outputTo(logger).build().start(period, unit)`.
 */
object Log4jReporter {
  def forRegistry(registry: MetricRegistry): Slf4jReporter.Builder = Slf4jReporter.forRegistry(registry)
}
