package com.daldatix.server.sensor.integration

import com.daldatix.server.sensor.integration.DaldatixDeviceTimestamp.EventTime
import org.joda.time.DateTime

import scala.beans.BeanProperty

/**
 * The two times of one event: when the device says it happened and when Daldatix got it.
 */
case class DaldatixDeviceTimestamp(@BeanProperty deviceEventTime: EventTime, @BeanProperty daldatixEventTime: EventTime)

object DaldatixDeviceTimestamp {

  case class EventTime(@BeanProperty timestamp: DateTime)

}
