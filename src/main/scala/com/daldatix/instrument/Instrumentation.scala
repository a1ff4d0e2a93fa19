/*
 * Times blocks and futures and looks up timers, meters and counters through the implicit measurer,
 * naming each metric after the identifier plus an optional dash-prefixed suffix. Counters can be
 * decremented and removed once they reach one.
 */
package com.daldatix.instrument

import com.daldatix.instrument.measures.MetricMeasurer
import com.daldatix.instrument.measures.metrics.{Counter, Meter, Timer}

import scala.concurrent.{ExecutionContext, Future}

trait Instrumentation {

  implicit def metricMeasurer: MetricMeasurer

  protected def identifier: String = {
    this.getClass.getName
  }

  // timer handling
  protected def measure[A](name: String)(f: => A): A = measure(f)(Some(name))

  /**
   * The timer starts before f is evaluated, since f is by-name, and finally stops it even when f
   * throws.
   */
  protected def measure[A](f: => A)(name: Option[String] = None): A = {
    val t = findTimer(name)
    val time = t.time()
    try f finally time.stop()
  }

  protected def measureFuture[A](name: String)(f: => Future[A])(implicit ec: ExecutionContext): Future[A] = measureFuture(f)(Some(name))

  protected def measureFuture[A](f: => Future[A])(name: Option[String] = None)(implicit ec: ExecutionContext): Future[A] = {
    val t = findTimer(name)
    val time = t.time()

    // andThen stops the timer whether the future succeeds or fails and keeps the original outcome.
    f andThen {
      case _ => time.stop()
    }
  }

  // meter handling
  protected def findMeter(name: String): Meter = findMeter(Some(name))

  protected def findMeter(name: Option[String] = None): Meter = executor(metricMeasurer.getMeter)(name)

  protected def findCounter(name: String): Counter = findCounter(Some(name))

  protected def findCounter(name: Option[String] = None): Counter = executor(metricMeasurer.getCounter)(name)

  // timer handling
  protected def findTimer(name: String): Timer = findTimer(Some(name))

  protected def findTimer(name: Option[String] = None): Timer = executor(metricMeasurer.getTimer)(name)

  protected def decrementOrRemoveCounter(name: String): Unit = decrementOrRemoveCounter(Some(name))

  protected def decrementOrRemoveCounter(name: Option[String] = None): Unit = {
    val c = executor(metricMeasurer.getCounter)(name)

    // A count of 1 or less removes the metric instead of decrementing: count 1 is removed, count 3
    // becomes 2.
    if (c.count <= 1) {
      executor(metricMeasurer.removeMetric)(name)
    } else {
      c.decrement()
    }
  }

  private def executor[A](f: String => A)(name: Option[String]): A = {
    // With identifier "a.B", None gives "a.B" and Some("db") gives "a.B-db".
    val n = name.fold("")(n => s"-$n")
    f(s"$identifier$n")
  }
}
