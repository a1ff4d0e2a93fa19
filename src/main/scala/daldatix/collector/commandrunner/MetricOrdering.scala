package daldatix.collector.commandrunner

import com.daldatix.metrics.Metric
import spray.json.{JsArray, JsObject, JsValue}

/**
 * Arbitrary ordering for metrics.
 */
class MetricOrdering extends Ordering[Metric] {
  override def compare(m1: Metric, m2: Metric): Int = {
    // Hash codes give the primary order. Field comparison runs only on equal hashes of unequal
    // metrics, so equal metrics always return 0.
    val compareTo = m1.hashCode().compareTo(m2.hashCode())
    if (compareTo == 0 && m1 != m2) {
      // Same hash code but not equal. Compare time, tags and value in turn.
      Seq(
        compareTime(m1, m2),
        compareTags(m1, m2),
        compareValue(m1, m2)
      ).find(_ != 0).getOrElse(0)
    } else {
      compareTo
    }
  }

  private def compareTime(m1: Metric, m2: Metric): Int = m1.timeStamp.compareTo(m2.timeStamp)

  private def compareTags(m1: Metric, m2: Metric): Int = mapOrdering.compare(m1.tags, m2.tags)

  private def compareValue(m1: Metric, m2: Metric): Int = {
    // Numbers sort after JSON values, and JSON objects after JSON arrays.
    (m1.value, m2.value) match {
      case (_: Double, _: JsValue) => 1
      case (_: JsValue, _: Double) => -1
      case (d1: Double, d2: Double) => d1.compareTo(d2)
      case (_: JsObject, _: JsArray) => 1
      case (_: JsArray, _: JsObject) => -1
      // Field values compare as their JSON text, not as numbers.
      case (j1: JsObject, j2: JsObject) => mapOrdering.compare(j1.fields.mapValues(_.toString()), j2.fields.mapValues(_.toString()))
      case (j1: JsArray, j2: JsArray) => {
        // Shorter arrays sort first. Only equal-length arrays go on to compare contents.
        val compareTo = j1.elements.size.compareTo(j2.elements.size)
        if (compareTo == 0) {
          // Same number of elements. Get a sorted list of all to check.
          val maps1 = j1.elements.collect { case o: JsObject => o.fields.mapValues(_.toString()) }
          val maps2 = j2.elements.collect { case o: JsObject => o.fields.mapValues(_.toString()) }
          // For each index, compare the two maps:
          val comparisons = maps1.sorted(mapOrdering).zip(maps2.sorted(mapOrdering)).map(z => mapOrdering.compare(z._1, z._2))
          comparisons.find(_ != 0).getOrElse(0)
        } else {
          compareTo
        }
      }
    }
  }

  val mapOrdering = new Ordering[Map[String, String]] {
    override def compare(map1: Map[String, String], map2: Map[String, String]): Int = {
      // Maps with fewer keys sort first whatever their content, e.g. {a->9} before {a->0, b->0}.
      val compareTo = map1.keySet.size.compareTo(map2.keySet.size)
      if (compareTo == 0) {
        // Same number of keys in the map. Sort both and zip.
        val comparisons = map1.toSeq.sorted.zip(map2.toSeq.sorted).flatMap(tuple => {
          val ((k1, v1), (k2, v2)) = tuple
          Seq(
            k1.compareTo(k2),
            v1.compareTo(v2)
          )
        })
        comparisons.find(_ != 0).getOrElse(0)
      } else {
        compareTo
      }
    }
  }
}
