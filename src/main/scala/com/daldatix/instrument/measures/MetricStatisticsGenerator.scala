package com.daldatix.instrument.measures

import com.codahale.metrics

/** Generator object capable of converting the [[metrics.MetricRegistry]] content to a Scala-based representation
  */
object MetricStatisticsGenerator {
  /** Generates a Map of the data collected in a [[metrics.MetricRegistry]]
    *
    * @param metricRegistry The [[metrics.MetricRegistry]] containing the data we want to extract
    * @return A Map representing the data that was within the [[metrics.MetricRegistry]]
    */
  def generateRegistryStatistics(metricRegistry: com.codahale.metrics.MetricRegistry): Map[String, ActiveMetricMeasuerer.MetricStatistics] = {
    import scala.collection.JavaConverters._

    // Always yields these five keys, each mapping to an empty map when nothing of that type is
    // registered; toMap copies, so metrics added later are absent from this result.
    Map[String, ActiveMetricMeasuerer.MetricStatistics](
      "gauges" -> metricRegistry.getGauges.asScala.toMap,
      "counters" -> metricRegistry.getCounters.asScala.toMap,
      "histograms" -> metricRegistry.getHistograms.asScala.toMap,
      "meters" -> metricRegistry.getMeters.asScala.toMap,
      "timers" -> metricRegistry.getTimers.asScala.toMap)
  }
}
