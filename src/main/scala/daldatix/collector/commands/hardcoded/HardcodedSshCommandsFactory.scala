package daldatix.collector.commands.hardcoded

import daldatix.collector.commands.remote.RemoteOperation

object HardcodedSshCommandsFactory {

  /**
   * Probes a device over SSH; like the HTTP probes it depends on no earlier tags.
   */
  case object SshInterrogationOperation extends RemoteOperation {
    override def requiredTags: Map[String, String] = Map()
  }

}
