package com.daldatix.instrument.measures.metrics

/**
 * A count that goes up and down.
 */
trait Counter {
  def increment(): Unit

  def decrement(): Unit

  def count: Long
}

/**
 * A counter that stays at zero.
 */
object EmptyCounter extends Counter {
  override def increment(): Unit = ()

  override def decrement(): Unit = ()

  override def count: Long = 0L
}

object CounterConverter {

  implicit class CodahaleCounterConverter(counter: com.codahale.metrics.Counter) {
    def toCounter: Counter = new Counter {
      override def increment(): Unit = counter.inc()

      override def decrement(): Unit = counter.dec()

      override def count: Long = counter.getCount
    }
  }

}
