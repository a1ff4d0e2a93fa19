/*
 * Models collectors: a CollectorInfo paired with the subnets it serves forms a
 * CollectorNetworkAssociation, which Collector combines with an Active or Idle state, and
 * CollectorWithAssociations adds devices and a last-seen timestamp. Collector reads its id and
 * address through the association's CollectorInfo.
 */
package com.daldatix.collector

import com.daldatix.dataobjects.net.Subnet
import com.daldatix.device.DeviceInfo

case class CollectorInfo(id: String, ipAddress: String, counter: Int)

object CollectorNetworkAssociation {
  val AllNetworks = List(Subnet("0.0.0.0/0"))
}
case class CollectorNetworkAssociation(collectorInfo: CollectorInfo, networks: List[Subnet]) {
  def id = collectorInfo.id
  /**
   * False when networks is empty.
   */
  def coversIp(ip: String) = networks.exists(_.isInRange(ip))
  // True when the subnet lies entirely within one of the associated networks
  def overlaps(subnet: Subnet): Boolean = networks.exists(network => subnet.low >= network.low && subnet.high <= network.high)
}

case class Collector(info: CollectorNetworkAssociation, state: CollectorState) {
  def id = info.id
  def ipAddress = info.collectorInfo.ipAddress
  def asCollectorInfo = CollectorInfo(id, ipAddress, info.collectorInfo.counter)
  /**
   * Idle, the only other state, yields false.
   */
  def isActive: Boolean = state == CollectorState.Active
}

sealed trait CollectorState
object CollectorState {
  case object Active extends CollectorState
  case object Idle extends CollectorState
}

case class CollectorWithAssociations(
  collector: Collector,
  associations: Set[DeviceInfo],
  lastSeenTimestamp: Long)
