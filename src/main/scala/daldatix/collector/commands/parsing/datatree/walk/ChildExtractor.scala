/*
 * Lets the tree walker find a node's children under a named path.
 */
package daldatix.collector.commands.parsing.datatree.walk

trait ChildExtractor[A] {

	/**
	 * Returns a Set, so equal children are walked only once.
	 */
	def extract(node: A, childrenPath: String): Set[A]
}
