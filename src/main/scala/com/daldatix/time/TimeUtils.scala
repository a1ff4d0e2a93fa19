package com.daldatix.time

object TimeUtils {
  /**
   * Sleeps without throwing: an interrupt ends the sleep early and is kept as the thread's
   * interrupted flag, for the caller to see.
   */
  def safeSleep(millis: Long): Unit =
    try Thread.sleep(millis)
    catch {
      case _: InterruptedException => Thread.currentThread().interrupt()
    }
}
