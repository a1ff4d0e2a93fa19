package daldatix.collector.commands.parsing.datatree.walk

import daldatix.collector.commands.parsing.datatree.walk.DataTreeWalker.RowBlock
import daldatix.collector.commands.parsing.datatree.{RowKey, RowSet}

class DataTreeWalker[Node](childExtractor: ChildExtractor[Node]) {

	/**
	 * Walks over a tree structure while filtering nodes based on the Walker's script
	 * and generates a collection of flat rows.
	 *
	 * @param node tree structure to be parsed
	 * @param context context to be applied on the tree
	 * @return collection of [[daldatix.collector.commands.parsing.datatree.Row]]s accumulated while walking the tree
	 */
	def walk(node: Node, context: NodeContext[Node]): RowSet = {
		// apply the Walker's data collection script on the current node, generating a query result for the current "context" (script block)
		val setPerCurrentContextOperator = applyOperators(node, context.rowKeyToOperator)

		// merge the sets of results into a single result
		// the merging is a cartesian product between the sets
		val currentContextResult = setPerCurrentContextOperator.
			foldLeft(DataTreeWalker.EMPTY_ROW_SET)(cartesianProductOfRowSets)

		// walk over the current node children in order to continue applying the remaining Walker's script blocks
		val childContextsResults = walkChildren(node, context.childrenPathToContext)

		// we now have results from sub-trees (children results) and from the current node
		// we should merge all of these results
		// Init of the set with currentContextResult is mandatory since we want the empty case to include at least that
		val allBlocks = childContextsResults + Set(currentContextResult)
		val cartesianProductResult = allBlocks.
			foldLeft(DataTreeWalker.EMPTY_ROW_BLOCK)(cartesianProductOfRowBlocks)

		// Now: flatten the result from Set[Set[Row]] to Set[Row].
		// The definite result should be *one set* with all possible row combinations
		cartesianProductResult.flatten
	}

	// For each operator, run its eval command on the current node
	// Returns a set per operator
	private def applyOperators(node: Node, rowKeyToOperator: Map[RowKey, DataTreeWalkOperator[Node]]) = {
		// Example: a -> {1,2} and b -> {x} give {a=1},{a=2} and {b=x}, which fold into
		// {a=1,b=x},{a=2,b=x}.
		rowKeyToOperator.
			map { case (key, op) => op.eval(node).map(value => Map(key -> value) ) }.
			toSet
	}

	private def walkChildren(node: Node, childrenPathToContext: Map[String, NodeContext[Node]]) = {
		childrenPathToContext.
			map{ case (childrenPath, childContext) =>
					childExtractor.extract(node, childrenPath).
					map(node => walk(node, childContext)).
					filter(_.nonEmpty)}.
			toSet
	}

	// Merges two blocks by doing a cartesian product
	// Note how we we use the mergePairMethod recursively via cartesianProductOfRowSets
	private def cartesianProductOfRowBlocks(blockA: RowBlock, blockB: RowBlock) = {
		// Each row set of blockA is paired with each of blockB, and their rows are multiplied in
		// turn.
		cartesianProduct(blockA, blockB, cartesianProductOfRowSets(_,_))
	}

	private def cartesianProductOfRowSets(setA: RowSet, setB: RowSet) = {
		cartesianProduct[Map[RowKey, String]](setA, setB, _ ++ _)
	}

	private def cartesianProduct[A](setA: Set[A], setB: Set[A], mergePairMethod: (A, A) => A) = {
		// The result is a Set, so equal merges collapse; when two rows share a key, the value from
		// setB wins.
		setA.flatMap(a => setB.map(b => mergePairMethod(a,b)))
	}
}

object DataTreeWalker {
	// A block of RowSets
	// Used for describing results for various script blocks
	private type RowBlock = Set[RowSet]
	private val EMPTY_ROW = Map[RowKey, String]()
	/**
	 * Fold seed: a set holding one empty row is the identity of the row product; an empty set here
	 * would wipe out every result.
	 */
	private val EMPTY_ROW_SET = Set(EMPTY_ROW)
	private val EMPTY_ROW_BLOCK = Set(EMPTY_ROW_SET)
}
