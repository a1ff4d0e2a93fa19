package com.daldatix.random

import com.daldatix.Codecs
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.Await
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._

class SecureRandomIdGeneratorTest {
  @Test def generatesHexIds(): Unit = {
    val generator = new SecureRandomIdGenerator(16)
    val ids = (1 to 3).map(_ => Await.result(generator.generate, 10.seconds))
    assertTrue(ids.mkString, ids.forall(_.matches("[0-9a-f]{32}")))
    assertEquals(3, ids.distinct.size)
    assertEquals("000fa0ff", Codecs.toHexString(Array[Byte](0, 0x0f, 0xa0.toByte, -1)))
  }
}
