/*
 * Tests helper functions directly, with no actors: placeholder filling in StringHelper.format,
 * value combinations in CommandExecutionHelper.calculateCombinations, and stack trace text in
 * Converters.
 */
package daldatix.collector.helpers

import daldatix.collector.GenericFailure
import org.junit.Assert._
import org.junit.Test

import scala.util.{Failure, Success}

class HelpersTest {
  @Test def formatFillsPlaceholders(): Unit = {
    val vars = Map("host" -> "h1", "credentials.username" -> "admin", "odd" -> "a$1\\b${host}")
    // Values go in literally: the $1, backslash and ${host} inside odd come out unchanged.
    assertEquals(Success("https://h1/x?u=admin&v=a$1\\b${host}"), StringHelper.format("https://${host}/x?u=${credentials.username}&v=${odd}", vars))
    // Text without a well-formed ${name} placeholder is left as it is.
    assertEquals(Success("$host ${ plain"), StringHelper.format("$host ${ plain", vars))
    StringHelper.format("/${host}/${missing.name}", vars) match {
      // An unknown key fails the whole format, with a message naming that key.
      case Failure(GenericFailure(message, _)) => assertTrue(message, message.contains("missing.name"))
      case other => fail(other.toString)
    }
  }

  @Test def combinationsAndStackTraces(): Unit = {
    assertEquals(Set(Map("a" -> "1", "b" -> "x"), Map("a" -> "2", "b" -> "x")),
      CommandExecutionHelper.calculateCombinations(Map("a" -> Set("1", "2"), "b" -> Set("x"))))
    // An empty map yields one empty combination, while a key with an empty set, below, yields
    // none.
    assertEquals(Set(Map()), CommandExecutionHelper.calculateCombinations(Map()))
    assertEquals(Set(), CommandExecutionHelper.calculateCombinations(Map("a" -> Set("1"), "b" -> Set())))
    assertEquals("", Converters.throwableToStackTrace(None))
    val trace = Converters.throwableToStackTrace(Some(new Exception("boom", new Exception("cause"))))
    assertTrue(trace, trace.startsWith("java.lang.Exception: boom") && trace.contains("Caused by: java.lang.Exception: cause"))
  }
}
