/*
 * Counts live actors under the identifier's counter, removing it when the last one stops, and
 * counts restarts per exception class.
 */
package com.daldatix.instrument

import akka.actor.{ Actor, ActorLogging }

trait InstrumentedActor extends Actor with Instrumentation with ActorLogging {

  override def preStart(): Unit = {
    val counter = findCounter()
    counter.increment()
    super.preStart()
  }

  override def postStop(): Unit = {
    decrementOrRemoveCounter()
    super.postStop()
  }

  override def preRestart(reason: Throwable, message: Option[Any]): Unit = {
    super.preRestart(reason, message)

    val counter = findCounter(s"Actor-preRestart-${reason.getClass.getName}")
    counter.increment()
  }
}
