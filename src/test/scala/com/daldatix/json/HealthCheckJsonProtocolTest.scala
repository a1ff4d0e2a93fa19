package com.daldatix.json

import com.codahale.metrics.health.{HealthCheck, HealthCheckRegistry}
import org.junit.Assert._
import org.junit.Test
import spray.json._

class HealthCheckJsonProtocolTest {
  private def check(result: HealthCheck.Result) = new HealthCheck {
    override def check(): HealthCheck.Result = result
  }

  @Test def rendersUpOrErrorWithEachFailedCheck(): Unit = {
    val protocol = new HealthCheckJsonProtocol {}
    val registry = new HealthCheckRegistry
    registry.register("server", check(HealthCheck.Result.healthy()))
    assertEquals("""{"status":"UP","attributes":[]}""".parseJson, protocol.HealthCheckRegistryWriter.write(registry))

    registry.register("disk", check(HealthCheck.Result.unhealthy("disk full")))
    assertEquals("""{"status":"ERROR","attributes":[{"service":"disk","status":"ERROR","message":"disk full"}]}""".parseJson,
      protocol.HealthCheckRegistryWriter.write(registry))
  }
}
