package com.daldatix.device

/**
 * The protocol a client connects to a device with.
 */
sealed trait ConnectionType

object ConnectionType {

  /**
   * HTTP and HTTPS: the connection types an HttpExecutor works with.
   */
  sealed trait HttpConnectionType extends ConnectionType

  case object SshConnection extends ConnectionType

  case object SnmpConnection extends ConnectionType

  case object HttpConnection extends HttpConnectionType

  case object HttpsConnection extends HttpConnectionType
}
