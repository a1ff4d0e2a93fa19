package daldatix.collector.actors.messages

import daldatix.collector.CollectorFailure

/**
 * An executor's answer to an OperationRequest, with the variables the operation ran with.
 */
sealed trait CommandExecutorResponse {
  def commandName: String

  def vars: Map[String, String]
}

/**
 * result is the output of the remote operation.
 */
case class OperationSuccessResponse[A](commandName: String, result: A, vars: Map[String, String]) extends CommandExecutorResponse

/**
 * A is the type of result the operation would have had.
 */
case class OperationFailResponse[A](commandName: String, failure: CollectorFailure, vars: Map[String, String]) extends CommandExecutorResponse
