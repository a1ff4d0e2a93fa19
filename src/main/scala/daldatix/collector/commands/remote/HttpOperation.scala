/*
 * Describes an HTTP request as a remote operation that requires a tag named after its protocol.
 */
package daldatix.collector.commands.remote

import com.typesafe.scalalogging.StrictLogging

case class HttpOperation(url: String, protocol: String, method: String = "GET", headers: Map[String, String] = Map(), body: Option[String] = None) extends RemoteOperation with StrictLogging {

  /**
   * The protocol string is used as the tag key, always paired with the value "true".
   */
  override def requiredTags: Map[String, String] = Map(
    protocol -> "true"
  )

  override def toString(): String = s"HttpOperation($method '$url', headers: $headers, body: $body)"
}
