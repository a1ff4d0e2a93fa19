/*
 * Contract for clients that run an operation string and return a Try.
 */
package daldatix.collector.clients

import scala.concurrent.ExecutionContext
import scala.util.Try

trait CollectorClient[A] {
  def execute(operation: String)(implicit ec: ExecutionContext): Try[A]
}
