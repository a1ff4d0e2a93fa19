package com.daldatix.metrics

import spray.json.JsValue

/**
 * One measured value with the tags that say what it measures, taken at timeStamp (epoch millis).
 */
sealed trait Metric {
  def tags: TagsMap

  def value: Any

  def timeStamp: Long
}

case class DoubleMetric(tags: TagsMap, value: Double, timeStamp: Long) extends Metric

/**
 * A structured value: a JSON object, or an array of objects.
 */
case class ComplexMetric(tags: TagsMap, value: JsValue, timeStamp: Long) extends Metric
