/*
 * Models events that suspend or resume a device's monitoring, each reporting its action as a
 * string.
 */
package com.daldatix.collector

import com.daldatix.device.DeviceInfo

sealed trait ChangeMonitoringStatus {
  def action: String

  val device: DeviceInfo
}

case class DeviceInMonitoringSuspended(device: DeviceInfo, reasons: Set[HighResourceUtilization]) extends ChangeMonitoringStatus {
  override def action: String = "suspend"
}

case class DeviceMonitoringResumed(device: DeviceInfo) extends ChangeMonitoringStatus {
  override def action: String = "resume"
}

/**
 * Pairs a named metric's value with its threshold; carried as suspension reasons.
 */
case class HighResourceUtilization(name: String, value: Double, threshold: Double)
