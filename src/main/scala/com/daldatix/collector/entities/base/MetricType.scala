/*
 * String constants naming metric categories and time-series data kinds, shared as plain values.
 */
package com.daldatix.collector.entities.base

object MetricType {
  val ts = "ts"
  val conf = "conf"
  val runtime = "runtime"
  val file = "file"
}

object TSDataType {
  val counter = "counter"
  val rate = "rate"
  val gauge = "gauge"
}
