/*
 * Case-insensitive key comparer that turns each string key into its lowercase form.
 */
package com.daldatix.entities

case object IgnoreCaseComparer extends KeyComparer[String] {
  override def compare(k: String): String = k.toLowerCase
}
