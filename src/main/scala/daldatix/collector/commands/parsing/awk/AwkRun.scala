package daldatix.collector.commands.parsing.awk

import com.daldatix.metrics.Metric

import scala.collection.mutable

/**
 * One run of a compiled AWK program: the values its code reads and the results its code writes.
 *
 * @param variables the values `tag("x")`, `double()`, `dynamic("x")`... read
 * @param time      the time of the metrics the run adds
 */
class AwkRun(val variables: Map[DaldatixAwkVariableKey, String], val time: Long) {
  val tags: mutable.Map[String, String] = mutable.Map()
  val metrics: mutable.Buffer[Metric] = mutable.Buffer()
  val dynamicVariables: mutable.Map[String, Set[String]] = mutable.Map()
  /**
   * What the program printed, set when the run ends.
   */
  var output: String = ""

  /**
   * A variable written several times keeps each value.
   */
  def addDynamicVariable(name: String, value: String): Unit =
    dynamicVariables(name) = dynamicVariables.getOrElse(name, Set()) + value
}

/**
 * The extensions are shared by every program and thread, so they find the run they serve as the run of their
 * thread: Jawk interprets on the calling thread.
 */
object AwkRun {
  private val runs = new ThreadLocal[AwkRun]

  /**
   * The run going on in this thread.
   */
  def current: AwkRun = {
    val run = runs.get()
    if (run == null) throw new IllegalStateException("No AWK run is going on in this thread")
    run
  }

  private[awk] def within[A](run: AwkRun)(body: => A): A = {
    runs.set(run)
    try body finally runs.remove()
  }
}
