/*
 * Inclusive port range, where the single-port constructor sets start equal to end.
 */
package com.daldatix.deviceintegration.dataobjects

case class ServicePortRange(start: Int, end: Int) {
  def this(single: Int) = this(single, single)

  def contains(port: Int): Boolean = port >= start && port <= end
}
