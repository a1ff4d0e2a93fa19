package daldatix.collector.commands.hardcoded

import daldatix.collector.commands.CollectorCommand

/**
 * Factory for commands built in code rather than compiled from the DSL
 */
trait HardcodedCommandsFactory {
  def createCommands(): Set[CollectorCommand]
}
