/*
 * Defines the exception raised when a REST response is not 200 OK.
 */
package daldatix.collector.api

private[api] class DaldatixRestException(message: String) extends RuntimeException(message)
