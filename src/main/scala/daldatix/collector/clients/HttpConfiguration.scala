/*
 * HTTP client settings, along with the default HTTP and HTTPS ports and the key names for their
 * ports.
 */
package daldatix.collector.clients

import scala.concurrent.duration.FiniteDuration

/**
 * Represents the configuration for the HTTP Client.
 */
case class HttpConfiguration(ports: Seq[Int], concurrencyLevel: Int, tcpTimeout: FiniteDuration, lowCreditThreshold: Int )

object HttpConfig {
  val DEFAULT_HTTP_PORT = 80
  val DEFAULT_HTTPS_PORT = 443
  val HTTP_PORT = "HTTP_Port"
  val HTTPS_PORT = "HTTPS_Port"
}
