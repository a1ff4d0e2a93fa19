package com.daldatix.scala.math

import org.junit.Assert._
import org.junit.Test

class AlgebraicUtilsScalaTest {
  @Test def units(): Unit = {
    import AlgebraicUtilsScala._
    assertEquals(1073741824L, Giga())
    assertEquals(1000000L, Mega(1000))
    assertEquals(1099511627776L, Tera())
    assertEquals(3.0, toGiga(3 * Giga()), 0.0)
    assertEquals(2.0, toKilo(2000, 1000), 0.0)
    assertEquals(0.25, toGiga(Giga() / 4), 0.0)
  }
}
