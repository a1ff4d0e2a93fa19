package com.daldatix.logging

import ch.qos.logback.classic.spi.LoggingEvent
import ch.qos.logback.classic.{Level, LoggerContext}
import org.junit.Assert._
import org.junit.Test

class DaldatixLayoutTest {
  val context = new LoggerContext

  def render(pattern: Option[String], level: Level, message: String, t: Throwable): String = {
    val layout = new DaldatixLayout
    layout.setContext(context)
    pattern.foreach(layout.setPattern)
    layout.start()
    layout.doLayout(new LoggingEvent("fqcn", context.getLogger("probe"), level, message, t, null))
  }

  @Test def rendersLevelMessageAndRootCauseFirst(): Unit = {
    val t = new RuntimeException("outer", new IllegalStateException("root"))
    val lines = render(None, Level.ERROR, "failed", t).split("\n")
    assertTrue(lines(0), lines(0).startsWith(s"[${Console.RED}error${Console.RESET}] ["))
    assertTrue(lines(0), lines(0).endsWith("] probe: failed"))
    assertEquals("! java.lang.IllegalStateException: root", lines(1))
    assertTrue(lines.drop(1).forall(_.startsWith("! ")))
    assertTrue(lines.exists(_.contains("java.lang.RuntimeException: outer")))
    assertEquals(s"[${Console.YELLOW}warn${Console.RESET}]", render(Some("%coloredLevel"), Level.WARN, "", null))
  }

  @Test def censorsSecrets(): Unit = {
    assertEquals("vars: Map(credentials.password -> ****, credentials.api_key -> ****, host -> h1) community=**** {\"passphrase\": \"****\"}",
      render(Some("%censored"), Level.INFO, "vars: Map(credentials.password -> s3cr3t, credentials.api_key -> k-1, host -> h1) community=public {\"passphrase\": \"x y\"}", null))
  }
}
