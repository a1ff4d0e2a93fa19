/*
 * Holds the collector's server address, port, connection timeout in milliseconds and
 * knowledge-base path, filled from the environment's configuration by the companion apply. It also
 * gives the collector a stable id, a UUID kept in a file under the configuration directory and
 * created on first use.
 */
package daldatix.collector.env

import java.io.{File, PrintWriter}
import java.net.InetAddress
import java.util.UUID

import com.daldatix.boot.Environment

import scala.concurrent.duration.FiniteDuration
import scala.io.Source

case class CollectorConfiguration(env: Environment, serverAddress: String, serverPort: Int,
                                  serverConnectionTimeout: Long, knowledgeBasePath: String) {
  val InternalCollectorId = "cafebabe-0000-0000-0000-0000deadbeaf"

  val collectorConfDir: File = env.confDirectory()
  val collectorConfFile = new File(collectorConfDir, "collectorid")

  /**
   * Lazy: the file is created if missing and read only on first access, and reading it back keeps
   * the id stable across restarts.
   */
  lazy val collectorId: String = {
    val localCollector = false
    if (localCollector) {
      InternalCollectorId
    } else {
      // Does the file exist?
      if (!collectorConfFile.exists()) {
        // We need to create the file
        if (!collectorConfDir.exists())
          collectorConfDir.mkdirs()

        generateCollectorIdFile(collectorConfFile)
      }

      val source = Source.fromFile(collectorConfFile)
      try source.getLines.mkString finally source.close()
    }
  }

  def primaryIpAddress: String = InetAddress.getLocalHost.getHostAddress

  private[env] def generateCollectorIdFile(file: File) = {
    val pw = new PrintWriter(file)
    pw.write(UUID.randomUUID().toString)
    pw.close
  }
}

object CollectorConfiguration {
  val DALDATIX_SERVER_HOST = "daldatix.rest-server.address"
  val DALDATIX_SERVER_PORT = "daldatix.rest-server.port"
  val DALDATIX_SERVER_CONNECTION_TIMEOUT = "daldatix.rest-server.connection-timeout"
  private val KNOWLEDGE_BASE_PATH_CONFIG = "collector.parsers.directory"

  /**
   * The timeout setting is read as a duration and stored in milliseconds, so 30 seconds becomes
   * 30000.
   */
  def apply(env: Environment): CollectorConfiguration = CollectorConfiguration(env,
    env.config().get[String](DALDATIX_SERVER_HOST),
    env.config().get[Int](DALDATIX_SERVER_PORT),
    env.config().get[FiniteDuration](DALDATIX_SERVER_CONNECTION_TIMEOUT).toMillis,
    env.config().getString(KNOWLEDGE_BASE_PATH_CONFIG))
}
