package daldatix.collector

import java.net.{ServerSocket, URL}
import java.nio.file.Files

import akka.actor.ActorSystem
import akka.stream.ActorMaterializer
import com.daldatix.ApiJsonProtocols._
import com.daldatix.collector.taskmanager.{Job, JobResult, TaskSuccess, UpdateDeviceTask}
import com.daldatix.device.DeviceInfo
import com.typesafe.config.ConfigFactory
import daldatix.collector.api.RestClientTest
import daldatix.collector.standin.ServerStandIn
import org.junit.Assert._
import org.junit.Test
import spray.json._

import scala.collection.JavaConverters._
import scala.concurrent.Await
import scala.concurrent.duration._
import scala.io.Source

class CollectorAppTest {
  @Test def startsSaysHelloAndRunsAJob(): Unit = {
    val dir = Files.createTempDirectory("collector").toFile
    val env = RestClientTest.environment(dir)
    implicit val system: ActorSystem = ActorSystem("stand-in")
    implicit val mat: ActorMaterializer = ActorMaterializer()
    val standIn = new ServerStandIn(List(Job("job-1", List(UpdateDeviceTask(DeviceInfo("d1", "10.0.0.1", "Device one"), "task-1", 1L)))))
    val port = Await.result(standIn.start(env, 0), 30.seconds).localAddress.getPort
    val httpPort = { val socket = new ServerSocket(0); try socket.getLocalPort finally socket.close() }
    val settings = Map("daldatix.conf-directory" -> dir.getPath, "daldatix.rest-server.port" -> port,
      "daldatix.rest-server.ssl.truststore" -> env.config().getString("daldatix.rest-server.ssl.truststore"),
      "collector.http-server.port" -> httpPort, "collector.jobs.poll-interval" -> "100ms")
    settings.foreach { case (key, value) => System.setProperty(key, value.toString) }
    ConfigFactory.invalidateCaches()
    try {
      CollectorApp.main(Array())
      val id = Source.fromFile(dir + "/collectorid").mkString
      val resultPath = s"/api/v1/collector/$id/jobs/job-1"
      val deadline = 60.seconds.fromNow
      while (!standIn.received.asScala.exists(_._1 == resultPath) && deadline.hasTimeLeft) Thread.sleep(100)
      val received = standIn.received.asScala.toMap
      assertEquals(JsString(id), received("/api/v1/collector/hello").parseJson.asJsObject.fields("id"))
      assertEquals(JobResult(id, "job-1", List(TaskSuccess("task-1", "UPDATE_DEVICE", "Device Device one was updated successfully"))).toJson,
        received(resultPath).parseJson)

      def get(path: String) = Source.fromURL(new URL(s"http://127.0.0.1:$httpPort/$path")).mkString.parseJson.asJsObject
      assertEquals("""{"status":"UP","attributes":[]}""".parseJson, get("healthcheck"))
      assertEquals(JsObject("count" -> JsNumber(1)), get("instrument").fields("counters").asJsObject.fields("daldatix.collector.actors.TaskHandler"))
    } finally {
      settings.keys.foreach(System.clearProperty)
      ConfigFactory.invalidateCaches()
      CollectorApp.system.terminate()
      system.terminate()
    }
  }
}
