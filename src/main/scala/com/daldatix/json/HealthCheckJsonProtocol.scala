/*
 * Turns a Codahale HealthCheckRegistry into a HealthCheckStatus and its JSON. The registry writer
 * runs every check each time it writes, then healthCheckStatus folds the results into one status.
 * Status goes to and from JSON as its string.
 */
package com.daldatix.json

import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport
import com.codahale.metrics.health.HealthCheckRegistry
import com.daldatix.appmonitoring.HealthCheckStatus
import com.daldatix.appmonitoring.HealthCheckStatus._
import spray.json._

import scala.collection.JavaConverters._

/**
  * Answers with a [[HealthCheckRegistry]] by running its checks: UP when all pass, otherwise ERROR
  * with an attribute per failed check.
  */
trait HealthCheckJsonProtocol extends SprayJsonSupport with DefaultJsonProtocol {

  implicit object HealthCheckStatusStatusFormat extends JsonFormat[Status] {
    override def write(status: Status): JsValue = JsString(status.asString)

    /**
     * Only the strings UP and ERROR read back; anything else, including another JSON type, fails.
     */
    override def read(json: JsValue): Status = json match {
      case JsString("UP") => UP
      case JsString("ERROR") => ERROR
      case other => deserializationError(s"Unknown health check status $other")
    }
  }

  implicit val healthCheckAttributeFormat: JsonFormat[HealthCheckAttribute] = jsonFormat3(HealthCheckAttribute)
  implicit val healthCheckStatusFormat: RootJsonFormat[HealthCheckStatus] = jsonFormat2(HealthCheckStatus.apply)

  implicit object HealthCheckRegistryWriter extends RootJsonWriter[HealthCheckRegistry] {
    override def write(registry: HealthCheckRegistry): JsValue = healthCheckStatusFormat.write(healthCheckStatus(registry))
  }

  /**
   * runHealthChecks returns results sorted by check name, so failures keep that order, and a null
   * message becomes None. If check db fails with "timeout" and disk passes, the result is ERROR
   * with one attribute (db, ERROR, Some("timeout")). An empty registry gives UP.
   */
  def healthCheckStatus(registry: HealthCheckRegistry): HealthCheckStatus = {
    val failures = registry.runHealthChecks().asScala.toSeq.collect {
      case (name, result) if !result.isHealthy => HealthCheckAttribute(name, ERROR, Option(result.getMessage))
    }
    if (failures.isEmpty) HealthCheckStatus(UP) else HealthCheckStatus(ERROR, failures)
  }
}
