/*
 * Wraps one command string as a remote operation that requires the SSH tag.
 */
package daldatix.collector.commands.remote

import com.typesafe.scalalogging.StrictLogging

case class SshOperation(command: String) extends RemoteOperation with StrictLogging {
  /**
   * Always returns the single pair ssh -> true, whatever the command.
   */
  override def requiredTags: Map[String, String] = Map(
    "ssh" -> "true"
  )

  override def toString: String = s"SshOperation('$command')"
}
