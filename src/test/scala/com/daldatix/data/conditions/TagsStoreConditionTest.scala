/*
 * Tests the algebra of tag conditions: &, | and ! simplify against True and False, and equality
 * and hashCode ignore grouping, operand order and duplicates.
 */
package com.daldatix.data.conditions

import org.junit.Assert._
import org.junit.Test

class TagsStoreConditionTest {
  val (a, b, c) = (Equals("os", "linux"), Exists("vendor"), Equals("model", "x"))

  @Test def booleansAndNegationsSimplify(): Unit = {
    assertEquals(a, a & True)
    assertEquals(False, a & False)
    assertEquals(True, a | True)
    assertEquals(a, a | False)
    // Complements are found even inside longer chains: a & !a gives False and b | c | !b gives
    // True.
    assertEquals(False, a & !a)
    assertEquals(True, b | c | !b)
    assertEquals(a, !(!a))
    assertEquals(a.hashCode, Not(Not(a)).hashCode)
    // An empty Or is False and an empty And is True, the identity of each operator.
    assertEquals(False, Or(Seq()))
    assertEquals(True, And(Seq()))
  }

  @Test def equalityIgnoresOrderNestingAndDuplicates(): Unit = {
    assertEquals(And(a, b, c), (a & b) & c)
    assertEquals((a & b) & c, c & (b & a))
    assertEquals(((a & b) & c).hashCode, (c & (b & a)).hashCode)
    // (a | b) & (b | a) collapses to a | b because the two operands are equal despite their order.
    assertEquals(a | b, (a | b) & (b | a))
    assertEquals(!(a & b), !(b & a))
    assertEquals((!(a & b)).hashCode, (!(b & a)).hashCode)
    // Distribution is not applied, so these two forms stay different.
    assertNotEquals(a & (b | c), (a & b) | c)
    assertNotEquals(a & b, a | b)
    assertNotEquals(Exists("os"), Equals("os", "linux"))
  }
}
