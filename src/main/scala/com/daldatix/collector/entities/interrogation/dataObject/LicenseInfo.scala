/*
 * Describes one license by id, type, optional expiry, active flag and unit usage, wraps the expiry
 * in a LicenseExpirationData and orders licenses by id; LicenseInfoJava accepts a nullable expiry
 * instead.
 */
package com.daldatix.collector.entities.interrogation.dataObject

import com.daldatix.deviceintegration.dataobjects.LicenseExpirationData
import org.joda.time.DateTime

case class LicenseInfo(id: String, licenseType: LicenseExpirationData.LicenseType, expirationTime: Option[DateTime], active: Boolean, numberUnitsAllowed: Int, numberUnitsInUse: Int) extends Ordered[LicenseInfo] {

  /**
   * orNull turns a missing expiry into null for LicenseExpirationData.
   */
  val expirationDate = new LicenseExpirationData(licenseType, expirationTime.orNull, active)

  override def compare(that: LicenseInfo): Int = this.id.compare(that.id)

  def prettyPrint = {
    // Usage shows only when numberUnitsAllowed is positive: id A using 3 of 5 gives "A, using 3/5"
    // followed by the expiry text.
    s"${id}${if (numberUnitsAllowed > 0) s", using ${numberUnitsInUse}/${numberUnitsAllowed}" else ""}${expirationDate.toString}"
  }
}

object LicenseInfoJava {

  def apply(id: String, licenseType: LicenseExpirationData.LicenseType, expirationTime: DateTime, active: Boolean, numberUnitsAllowed: Int, numberUnitsInUse: Int) : LicenseInfo = {
    // Option maps a null expiry to None.
    LicenseInfo(id, licenseType, Option(expirationTime), active, numberUnitsAllowed, numberUnitsInUse)
  }

}
