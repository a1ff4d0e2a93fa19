/*
 * Reports a device whose update succeeded, carrying its DeviceInfo.
 */
package daldatix.collector.actors

import com.daldatix.device.DeviceInfo

case class DeviceUpdated(device: DeviceInfo) extends ConsumerReportMessage
