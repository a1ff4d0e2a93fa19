/*
 * Defines the two constant conditions as singleton objects sharing one Boolean-valued trait. Under
 * & and | each acts as an identity or an absorbing element, and ! turns each into the other.
 */
package com.daldatix.data.conditions

trait BooleanCondition extends TagsStoreCondition {
  def value: Boolean

  override def canEqual(that: Any): Boolean = that.isInstanceOf[BooleanCondition]

  override protected def equalsWithoutRedundancies(other: TagsStoreCondition): Boolean = other match {
    // Both sides must accept each other and hold the same value, so True matches only True.
    case boolean: BooleanCondition => boolean.canEqual(this) && value == boolean.value
    case _ => false
  }
}

object True extends BooleanCondition {
  override def toString = "true"

  override def value: Boolean = true

  /**
   * For example, True & x returns x itself; the hint is ignored.
   */
  override def &(other: TagsStoreCondition, nonRedundantHint: Boolean): TagsStoreCondition = other

  override def |(other: TagsStoreCondition, nonRedundantHint: Boolean): True.type = this

  override def unary_!(): False.type = False
}

object False extends BooleanCondition {
  override def toString = "false"

  override def value: Boolean = false

  override def &(other: TagsStoreCondition, nonRedundantHint: Boolean): False.type = this

  /**
   * False | x likewise returns x unchanged, mirroring True's &.
   */
  override def |(other: TagsStoreCondition, nonRedundantHint: Boolean): TagsStoreCondition = other

  override def unary_!(): True.type = True
}
