package com.daldatix.instrument.measures.metrics

/**
 * Measures the rate of events: mark() records one.
 */
trait Meter {
  def mark(): Unit
}

/**
 * A meter that records nothing.
 */
object EmptyMeter extends Meter {
  override def mark(): Unit = ()
}

object MeterConverter {

  implicit class CodahaleMeterConverter(meter: com.codahale.metrics.Meter) {
    def toMeter: Meter = new Meter {
      override def mark(): Unit = meter.mark()
    }
  }

}
