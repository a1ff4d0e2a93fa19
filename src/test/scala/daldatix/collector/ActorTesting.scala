package daldatix.collector

import akka.actor.{ActorRef, ActorSystem}
import akka.http.scaladsl.Http
import akka.pattern.ask
import akka.stream.ActorMaterializer
import akka.util.Timeout
import com.daldatix.instrument.measures.{EmptyMeasurer, MetricMeasurer}
import org.junit.After

import scala.concurrent.duration._
import scala.concurrent.{Await, Future}

/** An ActorSystem per test, asked as the collector asks its actors. */
abstract class ActorTesting {
  implicit val system: ActorSystem = ActorSystem("test")
  implicit val materializer: ActorMaterializer = ActorMaterializer()
  implicit val measurer: MetricMeasurer = EmptyMeasurer
  implicit val timeout: Timeout = Timeout(20.seconds)

  def request(actor: ActorRef, message: Any): Any = result(actor ? message)

  def result[A](f: Future[A]): A = Await.result(f, 20.seconds)

  @After def shutdown(): Unit = result(Http().shutdownAllConnectionPools().flatMap(_ => system.terminate())(system.dispatcher))
}
