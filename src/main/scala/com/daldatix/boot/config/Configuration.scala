package com.daldatix.boot.config

import com.typesafe.config.Config

/**
  * Typed reads of the settings. A missing path throws, except through getOptional.
  */
class Configuration(underlying: Config) {
  def get[A](path: String)(implicit loader: ConfigLoader[A]): A = loader.load(underlying, path)

  def getOptional[A](path: String, loader: ConfigLoader[A]): Option[A] =
    if (underlying.hasPath(path)) Some(loader.load(underlying, path)) else None

  def getString(path: String): String = get[String](path)

  def getInt(path: String): Int = get[Int](path)
}
