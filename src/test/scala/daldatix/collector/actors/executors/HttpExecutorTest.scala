package daldatix.collector.actors.executors

import java.util.concurrent.atomic.AtomicInteger

import akka.http.scaladsl.Http
import akka.http.scaladsl.model.headers.{Authorization, BasicHttpCredentials}
import akka.http.scaladsl.model.{HttpResponse, StatusCodes}
import akka.http.scaladsl.server.Directives._
import akka.pattern.{after, ask}
import com.daldatix.collector.clients.{ApiKey, CredentialSet, Credentials, HttpBasicAuthentication, SubnetWithId}
import com.daldatix.device.ConnectionType.HttpConnection
import com.daldatix.device.DeviceInfo
import daldatix.collector._
import daldatix.collector.actors.CommandProcessing.OperationRequest
import daldatix.collector.actors.messages.{OperationFailResponse, OperationSuccessResponse}
import daldatix.collector.clients.CredentialsManager
import daldatix.collector.clients.CredentialsManager._
import daldatix.collector.clients.HttpConfiguration
import daldatix.collector.commands.remote.HttpOperation
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.Future
import scala.concurrent.duration._

class HttpExecutorTest extends ActorTesting {
  val running, mostAtOnce = new AtomicInteger
  val basic = Authorization(BasicHttpCredentials("admin", "pw")).value
  val route =
    path("info" / Segment) { x =>
      (optionalHeaderValueByName("Authorization") & optionalHeaderValueByName("X-Api-Key") & optionalHeaderValueByName("X-Tag")) { (auth, key, tag) =>
        if (auth.contains(basic) || key.contains("k1")) complete(s"info $x ${tag.getOrElse("")}") else complete(StatusCodes.Unauthorized)
      }
    } ~ path("status" / IntNumber) { code => complete(HttpResponse(code, entity = "down")) } ~ path("slow") {
      complete {
        mostAtOnce.accumulateAndGet(running.incrementAndGet(), math.max(_, _))
        after(200.millis, system.scheduler)(Future { running.decrementAndGet(); "done" }(system.dispatcher))(system.dispatcher)
      }
    }
  val port = result(Http().bindAndHandle(route, "127.0.0.1", 0)).localAddress.getPort
  val manager = system.actorOf(CredentialsManager.props)
  def executorOf(concurrencyLevel: Int) = system.actorOf(HttpExecutor.props(DeviceInfo("d1", "127.0.0.1", "device one"), manager,
    HttpConfiguration(Seq(port), concurrencyLevel, 5.seconds, 1), HttpConnection, system.deadLetters, port))
  lazy val executor = executorOf(4)
  val vars = Map("iface" -> "eth0")

  def place(credentials: Credentials*): Any =
    request(manager, PlaceCredentials(Seq("s" -> CredentialSet(None, "s", credentials, Seq(SubnetWithId(None, "127.0.0.1/32")))), 1))

  def run(url: String, headers: (String, String)*): Any =
    request(executor, OperationRequest("cmd", HttpOperation(url, "http", headers = headers.toMap), vars, Map("tag" -> "t1")))

  def failure(response: Any): Class[_] = response match { case OperationFailResponse("cmd", f, `vars`) => f.getClass }

  @Test def sendsTheOperationUntilACredentialWorks(): Unit = {
    place(HttpBasicAuthentication("admin", "bad"), HttpBasicAuthentication("admin", "pw"))
    assertEquals(OperationSuccessResponse("cmd", "info eth0 t1", vars), run("/info/${iface}", "X-Tag" -> "${tag}"))
    assertEquals(LastWorkingCredentials("127.0.0.1", HttpBasicAuthentication("admin", "pw")),
      request(manager, GetLastWorkingCredentials("127.0.0.1", HttpConnection)))
  }

  @Test def mapsApiKeysAndStatuses(): Unit = {
    place(ApiKey("k1"))
    assertEquals(OperationSuccessResponse("cmd", "info eth0 ", vars), run("/info/${iface}", "X-Api-Key" -> "${credentials.api_key}"))
    val expected = Seq(401 -> classOf[AuthenticationFailure], 403 -> classOf[AuthenticationFailure],
      400 -> classOf[BadOperationFailure], 404 -> classOf[BadOperationFailure], 408 -> classOf[TimeoutFailure],
      503 -> classOf[ClientConnectionFailure], 201 -> classOf[GenericFailure])
    for ((status, failureClass) <- expected) assertEquals(s"$status", failureClass, failure(run(s"/status/$status")))
  }

  @Test def failsWithoutCredentialsOrWithAnUnknownVariable(): Unit = {
    assertEquals(classOf[CredentialsNotFoundFailure], failure(run("/info/x")))
    place(ApiKey("k1"))
    assertEquals(classOf[AuthenticationFailure], failure(run("/info/${nope}")))
  }

  @Test def runsNoMoreRequestsAtOnceThanItsConcurrencyLevel(): Unit = {
    place(ApiKey("k1"))
    val single = executorOf(1)
    val replies = (1 to 3).map(_ => single ? OperationRequest("cmd", HttpOperation("/slow", "http"), vars, Map()))
    replies.foreach(reply => assertEquals(OperationSuccessResponse("cmd", "done", vars), result(reply)))
    assertEquals(1, mostAtOnce.get)
  }
}
