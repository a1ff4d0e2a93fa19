package com.daldatix

package object metrics {
  /**
   * The tags of a metric, name to value.
   */
  type TagsMap = Map[String, String]
}
