/*
 * Enumerates the two command kinds that each metadata's commandType reports.
 */
package daldatix.collector.commands

object CollectorCommandType extends Enumeration {
  type CollectorCommandType = Value

  val Interrogation, Monitoring = Value
}
