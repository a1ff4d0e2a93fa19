package daldatix.collector.actors

import com.daldatix.device.DeviceInfo

/**
 * The device was not known and has been added.
 */
case class DeviceAdded(device: DeviceInfo) extends ConsumerReportMessage
