/*
 * Models or and and over tags-store conditions and simplifies them. Each container lazily builds
 * its redundancy-free form. It flattens nested containers of its own kind and drops duplicates. It
 * collapses to its dominant boolean (True for or, False for and) when that is present or a
 * condition meets its own Not. Equality and hashing use these forms as unordered sets.
 */
package com.daldatix.data.conditions

import scala.reflect.ClassTag
import scala.util.hashing.MurmurHash3

abstract class ContainerCondition[A <: ContainerCondition[A] : ClassTag] extends TagsStoreCondition {
	protected def nonRedundantHint: Boolean
	protected[conditions] def conditions: Seq[TagsStoreCondition]
	protected[conditions] def dominantBoolean: BooleanCondition
	/**
	 * Lazy, so simplification runs once, on first use.
	 */
	override lazy val withoutRedundancies = calculateNoRedundancies()
	protected def create(conditions: Seq[TagsStoreCondition], nonRedundantHint: Boolean): ContainerCondition[A]
	protected override def equalsWithoutRedundancies(other: TagsStoreCondition): Boolean =  other match {
		// Set comparison ignores order and duplicates, so Or(a, b) matches Or(b, a).
		case c: ContainerCondition[A] => c.canEqual(this) && conditions.toSet == c.conditions.toSet
		case _ => false
	}
	/**
	 * Unordered hash agrees with the set-based equality; a container that simplifies to a single
	 * condition takes that condition's hash.
	 */
	override def hashCode(): Int =  withoutRedundancies match {
		case c: ContainerCondition[A] => MurmurHash3.unorderedHash(c.conditions)
		case s => s.hashCode()
	}

	private def calculateNoRedundancies(): TagsStoreCondition = {

		if (nonRedundantHint)
			// The hint marks an already simplified container, ending the recursion.
			return this
		else if (conditions.isEmpty) {
			// Empty container gives the negated dominant boolean: an empty Or is the negation of
			// True, an empty And the negation of False.
			return !dominantBoolean
		}

		val (booleanConditions, nonBooleanConditions) = withoutContainersOrRedundancies().distinct.partition {
			case _: BooleanCondition => true
			case _ => false
		}

		// Examples: Or(a, True) gives True; And(a, a) gives a after distinct.
		if (booleanConditions.contains(dominantBoolean))
			dominantBoolean
		else if (nonBooleanConditions.isEmpty)
			!dominantBoolean
		else if (nonBooleanConditions.size == 1)
			nonBooleanConditions.head
		else if (hasCompletingNegatives(nonBooleanConditions))
			dominantBoolean
		else
			create(nonBooleanConditions, nonRedundantHint = true)
	}

	//remove sub-containers and other redundancies
	private def withoutContainersOrRedundancies(): Seq[TagsStoreCondition] = {
		val (sameContainerConditions, nonContainerConditions) = conditions
			.map(_ withoutRedundancies)
			.partition {
				// The ClassTag lets this test A at runtime despite erasure.
				case _: A => true
				case _ => false
			}
		// Children are already simplified, so flattening one level suffices: Or(a, Or(b, c)) gives
		// a, b, c.
		nonContainerConditions ++ sameContainerConditions.asInstanceOf[Seq[A]].flatMap(_.conditions)
	}

	private def hasCompletingNegatives(conditions: Seq[TagsStoreCondition]): Boolean = {
		val positives = conditions.filterNot(_.isInstanceOf[Not])
		val negatives = conditions.collect {case c: Not => c.condition}
		positives.intersect(negatives).nonEmpty
	}
}

class Or(val conditions: Seq[TagsStoreCondition], protected val nonRedundantHint: Boolean) extends ContainerCondition[Or] {
	override def toString: String = conditions.mkString(" or ")
	override def canEqual(that: Any): Boolean = that.isInstanceOf[Or]
	protected[conditions] override def dominantBoolean: BooleanCondition = True
	protected override def create(conditions: Seq[TagsStoreCondition], nonRedundantHint: Boolean): Or = new Or(conditions, nonRedundantHint)
}
object Or {
	def apply(conditions: Seq[TagsStoreCondition], nonRedundantHint: Boolean = false): Or = new Or(conditions, nonRedundantHint)
	/**
	 * DummyImplicit keeps this varargs overload distinct from the Seq one after erasure.
	 */
	def apply(conditions: TagsStoreCondition*)(implicit d: DummyImplicit): Or = apply(conditions)
	/**
	 * Returns the raw conditions, not the simplified ones.
	 */
	def unapply(or: Or): Option[Seq[TagsStoreCondition]] = if (or eq null) None else Some(or.conditions)
}
class And(val conditions: Seq[TagsStoreCondition], protected val nonRedundantHint: Boolean) extends ContainerCondition[And] {
	override def toString: String = conditions.mkString(" and ")
	override def canEqual(that: Any): Boolean = that.isInstanceOf[And]
	protected[conditions] override def dominantBoolean: BooleanCondition = False
	protected override def create(conditions: Seq[TagsStoreCondition], nonRedundantHint: Boolean): And = new And(conditions, nonRedundantHint)
}
object And {
	def apply(conditions: Seq[TagsStoreCondition], nonRedundantHint: Boolean = false): And = new And(conditions, nonRedundantHint)
	def apply(conditions: TagsStoreCondition*)(implicit d: DummyImplicit): And = apply(conditions)
	def unapply(and: And): Option[Seq[TagsStoreCondition]] = if (and eq null) None else Some(and.conditions)
}
