package com.daldatix.boot

import java.io.File

import com.daldatix.boot.config.Configuration
import com.typesafe.config.ConfigFactory

/**
  * The settings of a run and the directory where it keeps its own files (the collector's id).
  */
class Environment(configuration: Configuration) {
  def config(): Configuration = configuration

  def confDirectory(): File = new File(configuration.getString(Environment.CONF_DIRECTORY_KEY))
}

object Environment {
  private val CONF_DIRECTORY_KEY = "daldatix.conf-directory"

  /**
    * application.conf from the classpath; system properties (-Dkey=value) take precedence.
    */
  def load(): Environment = new Environment(new Configuration(ConfigFactory.load()))
}
