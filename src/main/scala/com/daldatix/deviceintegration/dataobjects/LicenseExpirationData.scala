package com.daldatix.deviceintegration.dataobjects

import com.daldatix.deviceintegration.dataobjects.LicenseExpirationData.LicenseType
import org.joda.time.DateTime

/**
 * When a license of a device expires. expirationTime is null for a license that never expires.
 * toString is the tail of LicenseInfo.prettyPrint, e.g. ", subscription, expires 2030-01-31" or
 * ", perpetual, inactive".
 */
case class LicenseExpirationData(licenseType: LicenseType, expirationTime: DateTime, active: Boolean) {
  override def toString: String =
    s", $licenseType" +
      Option(expirationTime).fold("")(time => s", expires ${time.toString("yyyy-MM-dd")}") +
      (if (active) "" else ", inactive")
}

object LicenseExpirationData {
  type LicenseType = LicenseType.Value

  object LicenseType extends Enumeration {
    val Perpetual = Value("perpetual")
    val Subscription = Value("subscription")
    val Trial = Value("trial")
  }
}
