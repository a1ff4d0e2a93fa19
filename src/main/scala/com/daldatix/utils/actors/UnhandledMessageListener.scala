package com.daldatix.utils.actors

import akka.actor.{Actor, ActorLogging}

/**
 * Logs a warning for every message the actor's receive doesn't handle, then lets Akka handle it
 * as usual (published as UnhandledMessage).
 */
trait UnhandledMessageListener extends Actor with ActorLogging {
  override def unhandled(message: Any): Unit = {
    log.warning(s"Unhandled message from ${sender()}: $message")
    super.unhandled(message)
  }
}
