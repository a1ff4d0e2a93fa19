package daldatix.collector.commands.parsing.datatree.walk

/**
 * Operator used in a [[daldatix.collector.commands.parsing.datatree.walk.DataTreeWalker]].
 * Subclasses should implement an eval function given a single node for a given context.
 */
trait DataTreeWalkOperator[A] {

	/**
	 * Each returned value becomes one candidate row for this operator's key; an empty set yields
	 * no rows for the node.
	 */
	def eval(node: A): Set[String]
}

case class DataTreeConstantWalkOperator[A](values: Set[String]) extends DataTreeWalkOperator[A] {

	override def eval(node: A): Set[String] = values
}

object DataTreeConstantWalkOperator {

	/**
	 * Varargs become a Set, so duplicate values collapse.
	 */
	def apply[A](values: String*) = new DataTreeConstantWalkOperator[A](values.toSet)
}
