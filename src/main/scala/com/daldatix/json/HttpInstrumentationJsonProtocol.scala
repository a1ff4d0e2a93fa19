/*
 * Writes the measurer's statistics as nested JSON objects. The outer writer walks kind, then name,
 * and metricJson builds each metric's figures from the Codahale interfaces the metric implements.
 */
package com.daldatix.json

import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport
import com.codahale.metrics._
import com.daldatix.instrument.measures.ActiveMetricMeasuerer.MetricStatistics
import spray.json._

/**
  * Renders the statistics of the measurer: each kind ("timers", "counters"...) maps every metric
  * name to its figures (times in nanoseconds, rates per second).
  */
trait HttpInstrumentationJsonProtocol extends SprayJsonSupport with DefaultJsonProtocol {

  implicit object MetricStatisticsWriter extends RootJsonWriter[Map[String, MetricStatistics]] {
    override def write(statistics: Map[String, MetricStatistics]): JsValue =
      JsObject(statistics.map { case (kind, metrics) => kind -> JsObject(metrics.map { case (name, metric) => name -> metricJson(metric) }) })
  }

  /**
   * Merges one map per interface, so a metric gets every field that applies. A Timer is Counting,
   * Sampling and Metered, giving count, min, max, mean, p95 and mean-rate; a Counter gives only
   * count, and a metric of none of these gives {}. A Gauge's value goes through String.valueOf, so
   * null is written as "null".
   */
  private def metricJson(metric: Metric): JsObject = JsObject(Seq(
    metric match { case c: Counting => Map("count" -> JsNumber(c.getCount)); case _ => Map.empty[String, JsValue] },
    metric match {
      case s: Sampling =>
        // A single snapshot is taken so that all four figures come from the same sample.
        val snapshot = s.getSnapshot
        Map("min" -> JsNumber(snapshot.getMin), "max" -> JsNumber(snapshot.getMax),
          "mean" -> JsNumber(snapshot.getMean), "p95" -> JsNumber(snapshot.get95thPercentile))
      case _ => Map.empty[String, JsValue]
    },
    metric match { case m: Metered => Map("mean-rate" -> JsNumber(m.getMeanRate)); case _ => Map.empty[String, JsValue] },
    metric match { case g: Gauge[_] => Map("value" -> JsString(String.valueOf(g.getValue))); case _ => Map.empty[String, JsValue] }
  ).reduce(_ ++ _))
}
