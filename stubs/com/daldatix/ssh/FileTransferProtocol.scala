// Stands in for the SSH library the collector was written against (com.daldatix.ssh, not served).
package com.daldatix.ssh

/**
 * The protocol files are moved with. The collector moves no files: its [[SshConfig]] names none (null).
 */
trait FileTransferProtocol
