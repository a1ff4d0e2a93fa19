/*
 * Checks small data objects: the prettyPrint text of LicenseInfo, the usage percentage of
 * FilesystemInfo, and building DaldatixTimePersistant from a device timestamp.
 */
package com.daldatix.collector.entities

import com.daldatix.collector.entities.db.base.DaldatixTimePersistant
import com.daldatix.collector.entities.interrogation.dataObject.LicenseInfo
import com.daldatix.collector.entities.measurement.FilesystemInfo
import com.daldatix.deviceintegration.dataobjects.LicenseExpirationData.LicenseType
import com.daldatix.server.sensor.integration.DaldatixDeviceTimestamp
import com.daldatix.server.sensor.integration.DaldatixDeviceTimestamp.EventTime
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class EntitiesTest {
  @Test def smallDataObjects(): Unit = {
    val expiry = new DateTime(2030, 1, 31, 12, 0)
    assertEquals("lic-1, using 3/10, subscription, expires 2030-01-31",
      LicenseInfo("lic-1", LicenseType.Subscription, Some(expiry), true, 10, 3).prettyPrint)
    // Without an expiry and when inactive, the text drops the usage and expiry parts and ends in
    // "inactive".
    assertEquals("lic-2, perpetual, inactive", LicenseInfo("lic-2", LicenseType.Perpetual, None, false, 0, 0).prettyPrint)
    // 25.0 is 50 out of 200, so the third argument is the one taken as used.
    assertEquals(25.0, FilesystemInfo("sda", 200, 50, 150, "/").usagePercentage, 0.0)
    val device = new DateTime(1000L)
    // The two event times of the device timestamp map, in order, onto the persisted pair.
    assertEquals(DaldatixTimePersistant(device, expiry),
      DaldatixTimePersistant(DaldatixDeviceTimestamp(EventTime(device), EventTime(expiry))))
  }
}
