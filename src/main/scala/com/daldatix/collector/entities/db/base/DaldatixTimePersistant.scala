/*
 * Pairs a device timestamp with a daldatix timestamp and names the Mongo fields they are stored
 * under.
 */
package com.daldatix.collector.entities.db.base

import com.daldatix.server.sensor.integration.DaldatixDeviceTimestamp
import org.joda.time.DateTime

case class DaldatixTimePersistant(deviceTime: DateTime, daldatixTime: DateTime)

object DaldatixTimePersistant {
  /**
   * Each field comes from its own new DateTime call, so the two current-time readings may differ
   * slightly.
   */
  def apply(): DaldatixTimePersistant = {
    new DaldatixTimePersistant(new DateTime, new DateTime)
  }

  def apply(daldatixDeviceTimestamp: DaldatixDeviceTimestamp): DaldatixTimePersistant = {
    new DaldatixTimePersistant(daldatixDeviceTimestamp.getDeviceEventTime.getTimestamp, daldatixDeviceTimestamp.getDaldatixEventTime.getTimestamp)
  }
}

object DaldatixTimePersistantMongoProperties {
  val DEVICE_TIME = "deviceEpoch"
  val DALDATIX_TIME = "daldatixEpoch"
}
