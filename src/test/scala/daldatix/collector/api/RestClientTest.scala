package daldatix.collector.api

import java.io.File
import java.net.{InetAddress, ServerSocket}
import java.nio.file.Files

import akka.actor.ActorSystem
import akka.http.scaladsl.model.StatusCodes
import akka.stream.ActorMaterializer
import com.daldatix.boot.Environment
import com.daldatix.boot.config.Configuration
import com.daldatix.collector.InterrogationReportCard._
import com.daldatix.collector.{DeviceInMonitoringSuspended, HighResourceUtilization, InterrogationReportCard}
import com.daldatix.collector.taskmanager.JobResult
import com.daldatix.device.ConnectionType.SshConnection
import com.daldatix.device.DeviceInfo
import com.daldatix.metrics.{DoubleMetric, MetricMessage}
import com.typesafe.config.ConfigFactory
import daldatix.collector.env.CollectorConfiguration
import daldatix.collector.standin.ServerStandIn
import org.junit.Assert._
import org.junit.{After, Test}
import spray.json._

import scala.collection.JavaConverters._
import scala.concurrent.duration._
import scala.concurrent.{Await, Future}

class RestClientTest {
  import RestClientTest._
  implicit val system: ActorSystem = ActorSystem("rest-client-test")
  implicit val mat: ActorMaterializer = ActorMaterializer()
  private val dir = Files.createTempDirectory("rest-client").toFile

  @After def stop(): Unit = system.terminate()

  @Test def sendsEachMessageAsJsonAndFailsOnABadStatus(): Unit = {
    val standIn = new ServerStandIn(Nil)
    val port = Await.result(standIn.start(environment(dir), 0), 30.seconds).localAddress.getPort
    val client = new RestClient(CollectorConfiguration(environment(dir, "daldatix.rest-server.port" -> port)))
    val device = DeviceInfo("d1", "10.0.0.1", "Device one")
    val sent = Seq(
      client.sendMetrics("c1", MetricMessage("d1", "cpu", Set(DoubleMetric(Map("core" -> "0"), 12.5, 1000L)))),
      client.sendReportCard("c1", InterrogationReportCard(device,
        Set(InterrogationReportCardFailure("uptime", ClientFailureMessage("refused", SshConnection, ClientConnectionFailureType))))),
      client.sendStatusChange("c1", DeviceInMonitoringSuspended(device, Set(HighResourceUtilization("cpu", 97, 90)))))
    sent.foreach(call => assertEquals(StatusCodes.OK, Await.result(call, 30.seconds).status))

    val dev = """{"deviceId":"d1","ipAddress":"10.0.0.1","fullName":"Device one"}"""
    assertEquals(Map(
      "/api/v1/collector/c1/metrics" ->
        """{"deviceId":"d1","commandName":"cpu","metrics":[{"type":"DoubleMetric","tags":{"core":"0"},"value":12.5,"timeStamp":1000}]}""",
      "/api/v1/collector/c1/device" -> s"""{"deviceInfo":$dev,"result":[{"type":"InterrogationReportCardFailure","commandName":"uptime",
        "failureType":{"type":"ClientFailureMessage","msg":"refused","connectionType":"SshConnection","clientErrorType":"ClientConnectionFailure"}}]}""",
      "/api/v1/collector/c1/monitoring-state" ->
        s"""{"action":"suspend","device":$dev,"reasons":[{"name":"cpu","value":97,"threshold":90}]}"""
    ).mapValues(_.parseJson), standIn.received.asScala.map { case (path, body) => path -> body.parseJson }.toMap)

    // The stand-in knows no such job: 404.
    val failed = Await.ready(client.sendJobResult(JobResult("c1", "no-such-job", Nil)), 30.seconds).value.get.failed.get
    assertTrue(failed.getMessage, failed.isInstanceOf[DaldatixRestException] && failed.getMessage.contains("404"))
  }

  @Test def aFullQueueFailsTheCall(): Unit = {
    // Takes connections and never answers, so every request stays in flight.
    val silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress)
    try {
      val client = new RestClient(CollectorConfiguration(environment(dir,
        "daldatix.rest-server.port" -> silent.getLocalPort, "daldatix.rest-client.requests-queue-size" -> 1)))
      val calls = (1 to 20).map(client.sayHello("c1", _))
      Await.result(Future.firstCompletedOf(calls.map(_.failed))(system.dispatcher), 10.seconds)
    } finally silent.close()
  }
}

object RestClientTest {
  /**
    * Settings of the collector with a fresh keystore (made the way the README makes it) and its
    * conf directory in dir.
    */
  def environment(dir: File, settings: (String, Any)*): Environment = {
    val store = new File(dir, "keystore.p12")
    if (!store.exists()) {
      val keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath, "-genkeypair",
        "-alias", "daldatix", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
        "-keystore", store.getPath, "-storepass", "changeit", "-keypass", "changeit").inheritIO().start()
      assertEquals(0, keytool.waitFor())
    }
    val all = settings.toMap ++ Map("daldatix.conf-directory" -> dir.getPath, "daldatix.rest-server.ssl.truststore" -> store.getPath)
    new Environment(new Configuration(ConfigFactory.parseMap(all.mapValues(_.asInstanceOf[AnyRef]).asJava).withFallback(ConfigFactory.load())))
  }
}
