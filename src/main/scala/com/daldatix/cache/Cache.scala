/*
 * Wraps a Guava cache in a Scala-facing API. Null lookups become Option, and keys and maps are
 * converted between Java and Scala collections.
 */
package com.daldatix.cache

import java.util.concurrent.Callable

import com.google.common.cache.CacheStats

import scala.collection.JavaConverters._
import scala.collection.concurrent

class Cache[K, V](val underlying: com.google.common.cache.Cache[K, V]) {

  def getIfPresent(key: K): Option[V] = Option(underlying.getIfPresent(key))

  /**
   * The by-name value is evaluated only on a miss, inside Guava's Callable; either the cached or
   * the newly computed value is returned.
   */
  def getOrElseUpdate(key: K, value: => V): V = underlying.get(key, new Callable[V] {
    override def call(): V = value
  })

  /**
   * Like getOrElseUpdate, but the loader receives the missing key.
   */
  def get(key: K, mappingFunction: K => V): V = underlying.get(key, new Callable[V] {
    override def call(): V = mappingFunction(key)
  })

  /**
   * Copies the present entries into an immutable Scala Map; absent keys are simply omitted.
   */
  def getAllPresent(keys: Iterable[K]): Map[K, V] = underlying.getAllPresent(keys.asJava).asScala.toMap

  /**
   * Returns the value just stored, not any previous one.
   */
  def put(key: K, value: V): V = {
    underlying.put(key, value)

    value
  }

  def putAll(map: Map[K, V]): Unit = underlying.putAll(map.asJava)

  def invalidate(key: K): Unit = underlying.invalidate(key)

  def invalidateAll(keys: Iterable[K]): Unit = underlying.invalidateAll(keys.asJava)

  def invalidateAll(): Unit = underlying.invalidateAll()

  def stats(): CacheStats = underlying.stats()

  /**
   * A live view, so writes through it change the cache.
   */
  def asMap(): concurrent.Map[K, V] = underlying.asMap().asScala

  /**
   * Alias of invalidate, as clear is of invalidateAll.
   */
  def remove(key: K): Unit = underlying.invalidate(key)

  def clear(): Unit = invalidateAll()

  def size: Long = underlying.size()
}

object Cache {
  def apply[K, V](cache: com.google.common.cache.Cache[K, V]): Cache[K, V] = new Cache[K, V](cache)
}
