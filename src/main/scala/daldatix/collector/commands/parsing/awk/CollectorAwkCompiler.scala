package daldatix.collector.commands.parsing.awk

import daldatix.collector.GenericFailure
import daldatix.collector.commands.parsing.awk.extension.DaldatixVarsJawkExtension._
import org.jawk.backend.AwkCompiler

import scala.util.control.NonFatal
import scala.util.matching.Regex
import scala.util.{Failure, Try}

/**
 * Compiles the AWK code of commands, each behind the same header.
 *
 * @param header   AWK code put before every program
 * @param compiler compiles with the Daldatix extensions
 */
class CollectorAwkCompiler(header: String, compiler: AwkCompiler) {

  import CollectorAwkCompiler._

  /**
   * @param variables the variables the code may read; a read of another, by its literal name, fails the compilation
   */
  def compile(commandName: String, code: String, variables: Set[DaldatixAwkVariableKey]): Try[CompiledAwk] = {
    val unknownReads = readVariables(code).filterNot { case (key, _) => variables.contains(key) }.map(_._2)
    if (unknownReads.nonEmpty) {
      Failure(GenericFailure(s"AWK code of command '$commandName' reads unknown variables: ${unknownReads.distinct.mkString(", ")}"))
    } else {
      // Header and code are two scripts of one program, so an error names the line of the command's own code.
      Try(compiler.compile(Seq(HEADER_NAME -> header, commandName -> code)))
        .map(new CompiledAwk(commandName, _, DYNAMIC_WRITE_REGEX.findAllMatchIn(code).map(_.group(1)).toSet))
        .recoverWith {
          case NonFatal(e) => Failure(GenericFailure(s"Invalid AWK code of command '$commandName': ${e.getMessage}", Some(e)))
        }
    }
  }

  /**
   * The variables the code reads by literal name, each with the call that reads it.
   */
  private def readVariables(code: String): Seq[(DaldatixAwkVariableKey, String)] = {
    val namedReads = NAMED_READ_REGEX.findAllMatchIn(code).map { m =>
      val name = m.group(2)
      val key = m.group(1) match {
        case KEYWORD_TAG => TagVariableKey(name)
        case KEYWORD_COMPLEX => ComplexValueVariableKey(name)
        case KEYWORD_TEMP => TemporaryVariableKey(name)
        case KEYWORD_DYNAMIC => DynamicVariableKey(name)
      }
      key -> m.matched
    }
    val doubleReads = DOUBLE_READ_REGEX.findAllMatchIn(code).map(m => DoubleValueVariableKey -> m.matched)
    (namedReads ++ doubleReads).toList
  }
}

object CollectorAwkCompiler {
  private val HEADER_NAME = "header"

  /**
   * `tag("x")`, `complex("x")`, `temp("x")`, `dynamic("x")`: one literal argument.
   */
  private val NAMED_READ_REGEX: Regex =
    s"""\\b($KEYWORD_TAG|$KEYWORD_COMPLEX|$KEYWORD_TEMP|$KEYWORD_DYNAMIC)\\s*\\(\\s*"([^"]*)"\\s*\\)""".r

  private val DOUBLE_READ_REGEX: Regex = s"""\\b$KEYWORD_DOUBLE\\s*\\(\\s*\\)""".r

  /**
   * `dynamic("x", value)`: group 1 is the name.
   */
  private val DYNAMIC_WRITE_REGEX: Regex = s"""\\b$KEYWORD_DYNAMIC\\s*\\(\\s*"([^"]*)"\\s*,""".r
}
