/*
 * Task report: adding the device deviceId failed, with its cause when known.
 */
package daldatix.collector.actors

case class DeviceAddingFailed(deviceId: String, t: Option[Throwable]) extends ConsumerReportMessage
