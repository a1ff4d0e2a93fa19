/*
 * Tests how a collector's network association matches addresses and subnets, how a credential set
 * turns subnets into SubnetWithId, and the text form of MessageInformation.
 */
package com.daldatix.collector

import com.daldatix.collector.clients.{CredentialSet, SubnetWithId}
import com.daldatix.dataobjects.net.Subnet
import org.junit.Assert._
import org.junit.Test

import scala.util.Try

class CollectorInfoTest {
  @Test def associationCoversAndOverlaps(): Unit = {
    val info = CollectorInfo("c1", "127.0.0.1", 0)
    val association = CollectorNetworkAssociation(info, List(Subnet("10.0.0.0/8"), Subnet("192.168.1.7/32")))
    assertTrue(association.coversIp("10.255.0.1"))
    assertTrue(association.coversIp("192.168.1.7"))
    assertFalse(association.coversIp("192.168.1.8"))
    assertFalse(association.coversIp("11.0.0.1"))
    // An address with three parts is simply not covered; no error is raised.
    assertFalse(association.coversIp("10.0.0"))
    assertTrue(association.overlaps(Subnet("10.1.2.3/16")))
    // A /16 inside the /8 overlaps, while the subnet of all addresses is reported as not
    // overlapping.
    assertFalse(association.overlaps(Subnet("0.0.0.0/0")))
    assertFalse(CollectorNetworkAssociation(info, Nil).coversIp("10.0.0.1"))
    assertTrue(CollectorNetworkAssociation(info, CollectorNetworkAssociation.AllNetworks).coversIp("255.255.255.255"))
    // apply2 gives each subnet no id and keeps its text form.
    val set = CredentialSet.apply2(Some(1L), "lab", Nil, Seq(Subnet("172.16.0.0/12")))
    assertEquals(Seq(SubnetWithId(None, "172.16.0.0/12")), set.subnets)
    assertTrue(set.subnets.head.subnet.isInRange("172.31.255.255"))
    // A prefix above 32 or an octet above 255 makes Subnet construction throw.
    assertTrue(Try(Subnet("10.0.0.0/33")).isFailure)
    assertTrue(Try(Subnet("10.0.0.256/8")).isFailure)
  }

  @Test def messageInformationText(): Unit = {
    assertEquals("Header = h,\nDescription = d,\nMessage = m,\nRemediation = r", MessageInformation("h", "d", Some("m"), Some("r")).toString)
    // Without message and remediation the text ends right after the description's comma and line
    // break.
    assertEquals("Header = h,\nDescription = d,\n", MessageInformation("h", "d", None).toString)
  }
}
