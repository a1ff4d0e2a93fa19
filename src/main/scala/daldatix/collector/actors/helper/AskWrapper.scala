/*
 * Sends a request to an actor by ask and hands the typed reply to callbacks.
 */
package daldatix.collector.actors.helper

import akka.actor.ActorRef
import akka.pattern.ask
import akka.util.Timeout

import scala.concurrent.ExecutionContext
import scala.reflect.ClassTag

object AskWrapper {
	def askFor[T, U](handler: ActorRef, request: T)(onSuccess: PartialFunction[U, Unit])(onFailure: PartialFunction[Throwable, Unit])(implicit ec: ExecutionContext, askTimeout: Timeout, tag: ClassTag[U]): Unit = {
		// Ask timeouts, replies not of type U, and replies onSuccess does not cover all reach
		// onFailure.
		handler ? request mapTo tag map onSuccess onFailure onFailure
	}
}
