package com.daldatix.instrument.measures.metrics

/**
 * Times pieces of work: time() starts one, stop() on what it gives ends it.
 */
trait Timer {
  def time(): TimerContext
}

trait TimerContext {
  /**
   * Records the elapsed time and returns it in nanoseconds.
   */
  def stop(): Long
}

/**
 * A timer that records nothing.
 */
object EmptyTimer extends Timer {
  override def time(): TimerContext = EmptyTimerContext

  private object EmptyTimerContext extends TimerContext {
    override def stop(): Long = 0L
  }
}

object TimerConverter {

  implicit class CodahaleTimerConverter(timer: com.codahale.metrics.Timer) {
    def toTimer: Timer = new Timer {
      override def time(): TimerContext = {
        val context = timer.time()
        new TimerContext {
          override def stop(): Long = context.stop()
        }
      }
    }
  }

}
