package daldatix.collector.commands.parsing.awk

/**
 * Names a value that AWK code reads through the keyword calls of
 * [[daldatix.collector.commands.parsing.awk.extension.DaldatixVarsJawkExtension]], e.g. `tag("x")`.
 */
sealed trait DaldatixAwkVariableKey

/**
 * Read with `tag("name")`.
 */
final case class TagVariableKey(name: String) extends DaldatixAwkVariableKey

/**
 * Read with `double()`.
 */
case object DoubleValueVariableKey extends DaldatixAwkVariableKey

/**
 * Read with `complex("name")`.
 */
final case class ComplexValueVariableKey(name: String) extends DaldatixAwkVariableKey

/**
 * Read with `temp("name")`.
 */
final case class TemporaryVariableKey(name: String) extends DaldatixAwkVariableKey

/**
 * Read with `dynamic("name")`; `dynamic("name", value)` writes a value of the run instead.
 */
final case class DynamicVariableKey(name: String) extends DaldatixAwkVariableKey
