/*
 * Device task for one device; id defaults to a random UUID, timestamp to now, named as the
 * update-device task.
 */
package com.daldatix.collector.taskmanager

import com.daldatix.device.DeviceInfo

case class UpdateDeviceTask(
	override val deviceInfo: DeviceInfo,
	override val taskId: String = java.util.UUID.randomUUID.toString,
	override val timestamp: Long = System.currentTimeMillis)
		extends DeviceTask(deviceInfo, taskId, timestamp)  {

	override val name = Task.UPDATE_DEVICE
}
