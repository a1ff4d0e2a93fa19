// Stands in for the SSH library the collector was written against (com.daldatix.ssh, not served);
// commands run on an sshd-core session.
package com.daldatix.ssh

import org.apache.sshd.client.session.ClientSession

/**
 * An execution client lent by [[SshConnectionManager.getClient]]: runs commands on the manager's session.
 */
class SshClient private[ssh](session: ClientSession, executionMethod: CommandExecutionMethod) {

  /**
   * Runs one command and waits for its output at most `timeout` milliseconds.
   */
  def doCommand(command: String, timeout: Long): CommandResponse = executionMethod.execute(session, command, timeout)
}

/**
 * What a command wrote.
 */
class CommandResponse(commandResponse: String) {
  def getCommandResponse(): String = commandResponse
}
