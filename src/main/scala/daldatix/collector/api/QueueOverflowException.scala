/*
 * Exception that carries a message and an optional cause, which defaults to null when omitted.
 */
package daldatix.collector.api

class QueueOverflowException(message: String, cause: Throwable = null) extends Exception(message, cause)
