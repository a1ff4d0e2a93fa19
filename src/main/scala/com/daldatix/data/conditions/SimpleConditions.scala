/*
 * Defines two leaf conditions: Equals over a key and value, printed as key==value, and Exists over
 * a key alone.
 */
package com.daldatix.data.conditions

case class Equals(key: String, value: String) extends TagsStoreCondition {

  override def toString = s"$key==$value"

  override protected def equalsWithoutRedundancies(other: TagsStoreCondition): Boolean = other match {
    // Matches only another Equals with the same key and value; calling canEqual on the other side
    // keeps the check symmetric.
    case eq: Equals => eq.canEqual(this) && key == eq.key && value == eq.value
    case _ => false
  }
}

case class Exists(key: String) extends TagsStoreCondition {
  override protected def equalsWithoutRedundancies(other: TagsStoreCondition): Boolean = other match {
    case ex: Exists => ex.canEqual(this) && key == ex.key
    case _ => false
  }
}
