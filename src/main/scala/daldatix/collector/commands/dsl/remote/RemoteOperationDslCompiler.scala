package daldatix.collector.commands.dsl.remote

import daldatix.collector.commands.remote.RemoteOperation

import scala.reflect.runtime.universe._
import scala.util.Try

/**
 * Compiles domain specific languages (DSL) for a given type of command type.
 * Each RemoteOperationDslCompiler is usually responsible for a single [[RemoteOperation]] type
 */
trait RemoteOperationDslCompiler[A] {
  /**
   * Failures come back as a Failure value instead of being thrown, so callers must check the
   * result.
   */
  def compile(dsl: String): Try[RemoteOperation]

  /**
   * Carries A's type at runtime, which the erased type parameter alone cannot.
   */
  def outputType: TypeTag[A]
}

object RemoteOperationDslCompiler {
  val SSH_OPERATION_NAME = "SSH"
}
