/*
 * Tests the flattenAttempts extension from TryHelper, which turns a collection of Try values into
 * one Try of the same collection kind, or into a Try of a Map when the elements are pairs of
 * attempts.
 */
package com.daldatix

import _root_.scala.util.{Failure, Success, Try}
import com.daldatix.TryHelper._
import org.junit.Assert._
import org.junit.Test

class TryHelperTest {
  val (boom, bang) = (new Exception("boom"), new Exception("bang"))

  @Test def keepsTheKindAndTheFirstFailure(): Unit = {
    val set: Try[Set[Int]] = Set[Try[Int]](Success(1), Success(2), Success(1)).flattenAttempts
    assertEquals(Success(Set(1, 2)), set)
    // A List keeps order and duplicates, while the Set above collapses them; with two failures the
    // result is the first one, boom.
    val list: Try[List[Int]] = List[Try[Int]](Success(2), Success(1), Success(2)).flattenAttempts
    assertEquals(Success(List(2, 1, 2)), list)
    assertEquals(Success(Vector()), Vector[Try[Int]]().flattenAttempts)
    assertEquals(Failure(boom), Seq(Success(1), Failure(boom), Failure(bang)).flattenAttempts)
  }

  @Test def pairsOfAttemptsGiveAMap(): Unit = {
    val map: Try[Map[String, Int]] = Map(Success("a") -> Success(1), Success("b") -> Success(2)).flattenAttempts
    assertEquals(Success(Map("a" -> 1, "b" -> 2)), map)
    // The second pair fails first, on its value, so bang wins over the later boom key; within one
    // pair the key's failure comes first.
    assertEquals(Failure(bang), List(Success("a") -> Success(1), Success("b") -> Failure(bang), Failure(boom) -> Success(3)).flattenAttempts)
    assertEquals(Failure(boom), List(Failure(boom) -> Failure(bang)).flattenAttempts)
  }
}
