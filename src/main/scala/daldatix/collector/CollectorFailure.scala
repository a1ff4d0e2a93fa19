package daldatix.collector

import com.daldatix.device.ConnectionType

/**
 * Why an operation of the collector failed. Failures are thrown or carried in a Failure, and their
 * message is what gets reported.
 */
sealed abstract class CollectorFailure(message: String, cause: Throwable) extends Exception(message, cause)

case class GenericFailure(message: String, cause: Option[Throwable] = None) extends CollectorFailure(message, cause.orNull)

/**
 * No credential was accepted by the device.
 */
case class AuthenticationFailure(connectionType: ConnectionType, cause: Throwable)
  extends CollectorFailure(s"Authentication failed on $connectionType: ${cause.getMessage}", cause)

/**
 * No credential is known for the device.
 */
case class CredentialsNotFoundFailure(connectionType: ConnectionType)
  extends CollectorFailure(s"No credentials found for $connectionType", null)

case class ClientConnectionFailure(connectionType: ConnectionType, cause: Throwable)
  extends CollectorFailure(s"Connection failed on $connectionType: ${cause.getMessage}", cause)

case class TimeoutFailure(connectionType: ConnectionType, cause: Throwable)
  extends CollectorFailure(s"Timed out on $connectionType: ${cause.getMessage}", cause)

/**
 * The device refused the operation itself (a bad request or an unknown resource).
 */
case class BadOperationFailure(cause: Throwable) extends CollectorFailure(s"Bad operation: ${cause.getMessage}", cause)

/**
 * input could not be read at source (where it came from, e.g. a command and device).
 */
case class ParsingFailure(source: String, input: String, cause: Throwable)
  extends CollectorFailure(s"$source: failed parsing '$input': ${cause.getMessage}", cause)
