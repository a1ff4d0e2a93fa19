package com.daldatix.collector.taskmanager

import com.daldatix.device.DeviceInfo

/**
 * A unit of work the server gives the collector inside a Job. name says what kind of task it is.
 */
trait Task {
  def taskId: String

  def name: String
}

object Task {
  val UPDATE_DEVICE = "UPDATE_DEVICE"
}

/**
 * A task on one device, created at timestamp (epoch millis).
 */
abstract class DeviceTask(val deviceInfo: DeviceInfo, val taskId: String, val timestamp: Long) extends Task

/**
 * A task run on request by the on-demand handler, which may take longer than a regular task.
 */
trait OnDemandTask extends Task
