package daldatix.collector.actors

import daldatix.collector.commands.remote.RemoteOperation

object CommandProcessing {

  /**
   * Asks an executor to run operation on its device. vars fill the operation's templates; tags are
   * the device's known tags.
   */
  case class OperationRequest(commandName: String, operation: RemoteOperation, vars: Map[String, String], tags: Map[String, String])

}
