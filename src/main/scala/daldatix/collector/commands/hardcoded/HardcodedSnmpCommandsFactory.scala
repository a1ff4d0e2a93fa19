package daldatix.collector.commands.hardcoded

import daldatix.collector.commands.remote.RemoteOperation

object HardcodedSnmpCommandsFactory {

  /**
   * Probes a device over SNMP; like the HTTP probes it depends on no earlier tags.
   */
  case object SnmpInterrogationOperation extends RemoteOperation {
    override def requiredTags: Map[String, String] = Map()
  }

}
