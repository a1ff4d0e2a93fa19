/*
 * Pairs a device id with a domain; the constants repeat both field names.
 */
package com.daldatix.collector.entities.db.base

case class DeviceIdWithDomain(deviceId: String, domain: String)

object DeviceIdWithDomain {
  val DEVICE_ID = "deviceId"
  val DOMAIN = "domain"
}
