package com.daldatix.service

/**
 * A service started once by its owner and stopped when the JVM shuts down.
 */
trait AbstractService {
  def start(): Unit

  protected def stop(): Unit

  sys.addShutdownHook(stop())
}
