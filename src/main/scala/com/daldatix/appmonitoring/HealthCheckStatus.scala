/*
 * Models a health check result as an overall UP or ERROR status plus per-service attributes.
 */
package com.daldatix.appmonitoring

import com.daldatix.appmonitoring.HealthCheckStatus._

case class HealthCheckStatus(status: Status, attributes: Seq[HealthCheckAttribute] = Seq())

object HealthCheckStatus {

  /**
   * Sealed, so UP and ERROR are the only statuses; asString gives their text.
   */
  sealed trait Status {
    def asString: String
  }

  case object UP extends Status {
    override def asString = "UP"
  }

  case object ERROR extends Status {
    override def asString = "ERROR"
  }

  case class HealthCheckAttribute(service: String, status: Status, message: Option[String] = None)

}
