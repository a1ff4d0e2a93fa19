package daldatix.collector.commands.dsl.parsing

/**
 * The keywords of the data-tree DSL sections that hold operators, each keyed by the row key it fills.
 */
package object datatree {
  // The section holding the operator of the double value.
  val KEYWORD_VALUE_DOUBLE = "_value.double"

  // The section holding the operators of the complex value's fields.
  val KEYWORD_VALUE_COMPLEX = "_value.complex"

  // The section holding the operators of the tags.
  val KEYWORD_TAGS = "_tags"

  // The section holding the operators of the dynamic variables (inside '_dynamic_vars').
  val KEYWORD_DYNAMIC_VARIABLES = "_dynamic"
}
