package daldatix.collector.commands.parsing.datatree

import daldatix.collector.commands.parsing.awk._

/**
 * Represents a key of a value inside a [[Row]].
 */
sealed trait RowKey {
  def toAwkVariable: DaldatixAwkVariableKey
}

/**
 * Only the double and complex value keys extend this; tags and variables do not.
 */
sealed trait ValueKey extends RowKey

/**
 * Represents a key of a tag.
 */
final case class TagKey(name: String) extends RowKey {
  override def toAwkVariable: DaldatixAwkVariableKey = TagVariableKey(name)
}

/**
 * Represents a key of a double value.
 */
object DoubleValueKey extends ValueKey {
  override def toAwkVariable: DaldatixAwkVariableKey = DoubleValueVariableKey
}

/**
 * Represents a key of a complex value.
 */
final case class ComplexValueKey(name: String) extends ValueKey {
  override def toAwkVariable: DaldatixAwkVariableKey = ComplexValueVariableKey(name)
}

/**
 * Represents a key of a temporary variable.
 */
final case class TemporaryVariableKey(name: String) extends RowKey {
  /**
   * Fully qualified because this class shares its simple name with the awk key, so the bare name
   * would resolve to this class instead.
   */
  override def toAwkVariable: DaldatixAwkVariableKey = daldatix.collector.commands.parsing.awk.TemporaryVariableKey(name)
}

/**
 * Represents a key of a dynamic variable.
 */
final case class DynamicVariableKey(name: String) extends RowKey {
  /**
   * Fully qualified for the same reason: the bare name means this class, not the awk key.
   */
  override def toAwkVariable: DaldatixAwkVariableKey = daldatix.collector.commands.parsing.awk.DynamicVariableKey(name)
}
