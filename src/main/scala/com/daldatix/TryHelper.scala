package com.daldatix

// In this package `scala.` is com.daldatix.scala, hence _root_.
import _root_.scala.collection.generic.CanBuildFrom
import _root_.scala.util.{Failure, Success, Try}

/**
 * Turns collections of attempts into one attempt. The first failure met (in the collection's
 * iteration order) is the result; otherwise a success holding every value.
 */
object TryHelper {

  /**
   * `flattenAttempts` on a collection of `Try`, giving a collection of the same kind: a
   * `Set[Try[A]]` gives a `Try[Set[A]]`, a `List[Try[A]]` a `Try[List[A]]`.
   */
  implicit class TraversableOfAttemptsHelper[A, C[X] <: TraversableOnce[X]](attempts: C[Try[A]]) {
    def flattenAttempts(implicit cbf: CanBuildFrom[C[Try[A]], A, C[A]]): Try[C[A]] = {
      val builder = cbf(attempts)
      val it = attempts.toIterator
      while (it.hasNext) {
        it.next() match {
          case Success(value) => builder += value
          case Failure(failure) => return Failure(failure)
        }
      }
      Success(builder.result())
    }
  }

  /**
   * `flattenAttempts` on key/value pairs whose key and value are each an attempt, giving a map.
   * The key of a pair is looked at before its value.
   */
  implicit class TryExtender[K, V](attempts: TraversableOnce[(Try[K], Try[V])]) {
    def flattenAttempts: Try[Map[K, V]] = {
      val builder = Map.newBuilder[K, V]
      val it = attempts.toIterator
      while (it.hasNext) {
        val (key, value) = it.next()
        val pair = for (k <- key; v <- value) yield k -> v
        pair match {
          case Success(kv) => builder += kv
          case Failure(failure) => return Failure(failure)
        }
      }
      Success(builder.result())
    }
  }
}
