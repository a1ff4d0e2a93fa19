package daldatix.collector.commands.parsing.awk

import daldatix.collector.GenericFailure
import org.jawk.backend.AwkProgram

import scala.util.{Failure, Try}
import scala.util.control.NonFatal

/**
 * An AWK program of a command, compiled once and run any number of times, also at once on several threads.
 *
 * @param writtenDynamicVariables the names of the dynamic variables the code writes
 */
class CompiledAwk(commandName: String, program: AwkProgram, val writtenDynamicVariables: Set[String]) {

  /**
   * @param input the program's standard input
   * @return the run, holding what the code wrote and printed
   */
  def run(input: String, variables: Map[DaldatixAwkVariableKey, String], time: Long): Try[AwkRun] = {
    val run = new AwkRun(variables, time)
    Try {
      run.output = AwkRun.within(run)(program.run(input))
      run
    } recoverWith {
      case NonFatal(e) => Failure(GenericFailure(s"AWK code of command '$commandName' failed: ${e.getMessage}", Some(e)))
    }
  }
}
