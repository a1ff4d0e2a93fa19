/*
 * A task handler's report that the device with deviceId was removed.
 */
package daldatix.collector.actors

case class DeviceRemoved(deviceId: String) extends ConsumerReportMessage
