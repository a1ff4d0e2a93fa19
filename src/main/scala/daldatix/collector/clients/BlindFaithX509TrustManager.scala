/*
 * Trust manager whose check methods return without throwing, so any client or server certificate
 * chain is accepted.
 */
package daldatix.collector.clients

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * A trust manager which blindly trusts ANYTHING.
 */
object BlindFaithX509TrustManager extends X509TrustManager {
  def checkClientTrusted(chain: Array[X509Certificate], authType: String): Unit = ()
  def checkServerTrusted(chain: Array[X509Certificate], authType: String): Unit = ()
  /**
   * Returns an empty array, so no issuers are advertised.
   */
  def getAcceptedIssuers(): Array[X509Certificate] = Array()
}
