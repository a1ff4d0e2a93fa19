package com.daldatix.boot.config

import com.typesafe.config.Config

import scala.concurrent.duration.{FiniteDuration, NANOSECONDS}

/**
  * Reads the value of a path of the configuration as an A.
  */
trait ConfigLoader[A] {
  def load(config: Config, path: String): A
}

object ConfigLoader {
  def apply[A](f: Config => String => A): ConfigLoader[A] = new ConfigLoader[A] {
    override def load(config: Config, path: String): A = f(config)(path)
  }

  implicit val StringLoader: ConfigLoader[String] = ConfigLoader(_.getString)
  implicit val IntLoader: ConfigLoader[Int] = ConfigLoader(_.getInt)
  /**
    * Durations are written as "5 seconds", "300 millis" and the like.
    */
  implicit val FiniteDurationLoader: ConfigLoader[FiniteDuration] =
    ConfigLoader(config => path => FiniteDuration(config.getDuration(path).toNanos, NANOSECONDS))

  def stringLoader(): ConfigLoader[String] = StringLoader
}
