/*
 * Builds boolean condition trees over tag stores with the operators &, | and !. & and | splice the
 * children of an existing And or Or operand into one flat list, and the starred variants pass
 * nonRedundantHint as true. Equality works on simplified forms: equals calls withoutRedundancies
 * on both sides, then hands off to each subclass's equalsWithoutRedundancies. Not folds double
 * negation and the True and False constants, and its hashCode follows the simplified form so that
 * equal conditions hash alike.
 */
package com.daldatix.data.conditions

trait TagsStoreCondition extends scala.Equals {
  def withoutRedundancies(): TagsStoreCondition = this

  def &(other: TagsStoreCondition, nonRedundantHint: Boolean = false): TagsStoreCondition = {
    // Flattens an existing And so that nested conjunctions become a single And
    def collectConditions(condition: TagsStoreCondition): Seq[TagsStoreCondition] = condition match {
      case And(conditions) => conditions
      case _               => Seq(condition)
    }
    // Example: (a & b) & c gives And(Seq(a, b, c)). Only one level is flattened per call, and Or
    // operands stay whole.
    And(collectConditions(this) ++ collectConditions(other), nonRedundantHint)
  }

  def &*(other: TagsStoreCondition): TagsStoreCondition = this.&(other, nonRedundantHint = true)

  def |(other: TagsStoreCondition, nonRedundantHint: Boolean = false): TagsStoreCondition = {
    // Flattens an existing Or so that nested disjunctions become a single Or
    def collectConditions(condition: TagsStoreCondition): Seq[TagsStoreCondition] = condition match {
      case Or(conditions) => conditions
      case _              => Seq(condition)
    }
    Or(collectConditions(this) ++ collectConditions(other), nonRedundantHint)
  }

  def |*(other: TagsStoreCondition): TagsStoreCondition = this.|(other, nonRedundantHint = true)

  def unary_!(): TagsStoreCondition = Not(this)

  override def equals(other: Any): Boolean = other match {
    case that: TagsStoreCondition => withoutRedundancies.equalsWithoutRedundancies(that.withoutRedundancies)
    case _                        => false
  }

  protected def equalsWithoutRedundancies(other: TagsStoreCondition): Boolean
}

case class Not(condition: TagsStoreCondition) extends TagsStoreCondition {
  override def toString: String = s"!$condition"

  /**
   * Example: for Not(Not(x)), the inner Not(x) reduces to itself and matches Not(other), so the
   * result is x.
   */
  override def withoutRedundancies(): TagsStoreCondition = condition.withoutRedundancies match {
    case True  => False
    case False => True
    case Not(other) => other
    case _     => this
  }

  override def unary_!(): TagsStoreCondition = condition

  /**
   * Hashing the reduced form keeps hashCode consistent with equals, so Not(Not(x)) hashes like x.
   */
  override def hashCode(): Int = withoutRedundancies match {
    case c: Not => scala.runtime.ScalaRunTime._hashCode(c)
    case c      => c.hashCode()
  }

  override protected def equalsWithoutRedundancies(other: TagsStoreCondition): Boolean = other match {
    case that: Not => (that canEqual this) && condition == that.condition
    case _         => false
  }
}
