/*
 * Tests MacAddress parsing, formatting and ordering, Speed and Duplex parsing,
 * NetworkInterfaceStatsBuilder, and the bounds of ServicePortRange.
 */
package com.daldatix.deviceintegration.dataobjects

import com.daldatix.deviceintegration.dataobjects.net._
import org.junit.Assert._
import org.junit.Test

import scala.util.Try

class DataObjectsTest {
  @Test def macAddresses(): Unit = {
    // Colons and dashes may be mixed and case is ignored; the text form is lowercase with colons.
    val mac = new MacAddress("00:1A:2b-3c:4d:ff")
    assertEquals("00:1a:2b:3c:4d:ff", mac.toString)
    assertEquals("001a.2b3c.4dff", mac.toCiscoFormatString)
    assertEquals(mac, new MacAddress("001a.2b3c.4dff"))
    // The last byte compares as unsigned: 0x80 (128) is above 0x7f (127), where signed bytes would
    // put it at -128.
    assertTrue(new MacAddress("00:00:00:00:00:80") > new MacAddress("00:00:00:00:00:7f"))
    assertTrue(Try(new MacAddress("00:1a:2b")).isFailure)
  }

  @Test def speedDuplexStatsAndPorts(): Unit = {
    // "10G" is 10 × 1024³ = 10737418240, so units are binary; unknown text gives Speed.Unknown.
    assertEquals(10737418240L, Speed.valueOf("10G").numericSpeed)
    assertEquals(Speed.Unknown, Speed.valueOf("fast"))
    assertEquals(Duplex.Full, Duplex.valueOf("FULL"))
    // A later setter replaces an earlier value: rxBytes ends as 7, not 12.
    val stats = NetworkInterfaceStatsBuilder.builder.setRxBytes(5).setRxBytes(7).setCollisions(1).build
    assertEquals(NetworkInterfaceStats(rxBytes = 7, collisions = 1), stats)
    assertEquals(NetworkInterfaceStats(rxBytes = 7, txBytes = 3, collisions = 1), NetworkInterfaceStatsBuilder.builder(stats).setTxBytes(3).build)
    // The range includes both of its ends.
    assertTrue(ServicePortRange(10, 20).contains(20))
    assertFalse(ServicePortRange(10, 20).contains(21))
    assertTrue(new ServicePortRange(5).contains(5))
  }
}
