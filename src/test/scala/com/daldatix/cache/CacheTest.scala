/*
 * Tests the Scala wrappers Cache and LoadingCache over Guava caches: lookups with defaults, bulk
 * reads, removal, clearing and loading.
 */
package com.daldatix.cache

import com.google.common.cache.{CacheBuilder, CacheLoader}
import org.junit.Assert._
import org.junit.Test

class CacheTest {
  @Test def cacheAndLoadingCache(): Unit = {
    val cache = Cache(CacheBuilder.newBuilder().build[String, String]())
    var calls = 0
    // getOrElseUpdate evaluates its default only on a miss, so calls stays 1 and the second lookup
    // still gives "v".
    assertEquals("v", cache.getOrElseUpdate("k", { calls += 1; "v" }))
    assertEquals("v", cache.getOrElseUpdate("k", { calls += 1; "w" }))
    assertEquals(1, calls)
    cache.put("x", "y")
    // getAllPresent leaves out absent keys such as "z".
    assertEquals(Map("k" -> "v", "x" -> "y"), cache.getAllPresent(Seq("k", "x", "z")))
    cache.asMap().remove("x")
    assertEquals(None, cache.getIfPresent("x"))
    cache.clear()
    assertEquals(0L, cache.size)

    val loading = LoadingCache(CacheBuilder.newBuilder().build(new CacheLoader[String, String] {
      override def load(key: String): String = key.toUpperCase
    }))
    assertEquals(Map("a" -> "A", "b" -> "B"), loading.getAll(Seq("a", "b")))
    assertEquals(Some("A"), loading.getIfPresent("a"))
  }
}
