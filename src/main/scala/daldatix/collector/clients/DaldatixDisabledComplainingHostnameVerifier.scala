/*
 * Provides a TLS HostnameVerifier that accepts every hostname and session without comparing names
 * against the certificate.
 */
package daldatix.collector.clients

import javax.net.ssl.{HostnameVerifier, SSLSession}

import com.typesafe.sslconfig.util.LoggerFactory

/**
  * Replacement for DisabledComplainingHostnameVerifier that always returns true.
  */
class DaldatixDisabledComplainingHostnameVerifier(mkLogger: LoggerFactory) extends HostnameVerifier {
  /**
   * Neither argument is read, so the result is true even for a null or empty hostname.
   */
  override def verify(hostname: String, sslSession: SSLSession): Boolean = true
}
