/*
 * Extends the wrapper for Guava loading caches, whose own loader fills misses and reloads entries.
 */
package com.daldatix.cache

import scala.collection.JavaConverters._

class LoadingCache[K, V](override val underlying: com.google.common.cache.LoadingCache[K, V]) extends Cache[K, V](underlying) {
  /**
   * Loads on a miss; a failing loader surfaces as Guava's ExecutionException.
   */
  def get(key: K): V = underlying.get(key)

  def getAll(keys: Iterable[K]): Map[K, V] = underlying.getAll(keys.asJava).asScala.toMap

  def refresh(key: K): Unit = underlying.refresh(key)

  override def toString: String = s"LoadingCache($underlying)"

}

object LoadingCache {
  def apply[K, V](loadingCache: com.google.common.cache.LoadingCache[K, V]): LoadingCache[K, V] = new LoadingCache[K, V](loadingCache)
}
