// Stands in for the SSH library the collector was written against (com.daldatix.ssh, not served):
// the exceptions its connection manager and clients throw.
package com.daldatix.ssh

/** Every credential given was refused by the server. */
class SshAuthenticationFailureException(message: String, cause: Throwable = null) extends Exception(message, cause)

/** No credentials were given to authenticate with. */
class SshNoCredentialsException(message: String) extends Exception(message)

/** The connection to the server could not be opened. */
class SshClientOpenConnectionException(message: String, cause: Throwable = null) extends Exception(message, cause)

/** The server did not answer in the connection timeout. */
class SshConnectionTimeoutException(message: String) extends Exception(message)

/** A channel to run a command on could not be opened. */
class CommandExecutionChannelOpenException(message: String, cause: Throwable = null) extends Exception(message, cause)

/** The connection failed while a command ran. */
class CommandExecutionIOException(message: String, cause: Throwable = null) extends Exception(message, cause)

/** A command did not end in its timeout. */
class CommandExecutionTimeoutException(message: String) extends Exception(message)
