// Stands in for the SSH library the collector was written against (com.daldatix.ssh, not served);
// hands on to sshd-core's exec channel.
package com.daldatix.ssh

import java.io.{ByteArrayOutputStream, IOException}
import java.nio.charset.StandardCharsets
import java.util.EnumSet

import org.apache.sshd.client.channel.ClientChannelEvent
import org.apache.sshd.client.session.ClientSession

/**
 * How a command is run on a session.
 */
trait CommandExecutionMethod {
  def execute(session: ClientSession, command: String, timeout: Long): CommandResponse
}

/**
 * Runs the command on an exec channel of its own; the response is what it writes to standard output and
 * standard error, in order.
 */
class DefaultExecutionMethod extends CommandExecutionMethod {

  override def execute(session: ClientSession, command: String, timeout: Long): CommandResponse = {
    val output = new ByteArrayOutputStream()
    val channel = try session.createExecChannel(command) catch {
      case e: IOException => throw new CommandExecutionChannelOpenException(s"Failed to open a channel for '$command'", e)
    }
    try {
      channel.setOut(output)
      channel.setRedirectErrorStream(true)
      try channel.open().verify(timeout) catch {
        case e: IOException => throw new CommandExecutionChannelOpenException(s"Failed to open a channel for '$command'", e)
      }
      val events = channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), timeout)
      if (events.contains(ClientChannelEvent.TIMEOUT))
        throw new CommandExecutionTimeoutException(s"'$command' did not end within $timeout ms")
      if (!session.isOpen) throw new CommandExecutionIOException(s"The connection closed while '$command' ran")
      new CommandResponse(new String(output.toByteArray, StandardCharsets.UTF_8))
    } finally {
      channel.close(false)
    }
  }
}
