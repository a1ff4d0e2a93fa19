package daldatix.collector.clients

/**
  * Collector Client Actor for Http Protocol.
  */

import java.util.UUID
import javax.net.ssl.SSLContext

import akka.actor.Props
import com.daldatix.instrument.InstrumentedActor
import com.daldatix.instrument.measures.MetricMeasurer
import com.daldatix.utils.actors.UnhandledMessageListener

import scala.concurrent.ExecutionContextExecutor
import akka.actor.ActorSystem
import akka.http.scaladsl.model.HttpRequest
import akka.http.scaladsl.{ConnectionContext, Http, HttpsConnectionContext}
import akka.pattern._
import akka.stream.ActorMaterializer

class CollectorHttpClient(val metricMeasurer: MetricMeasurer)(implicit materializer:ActorMaterializer)
  extends InstrumentedActor with UnhandledMessageListener {

  implicit val system: ActorSystem = context.system
  implicit val ec: ExecutionContextExecutor = context.dispatcher
  val sslContext: SSLContext = SSLContext.getInstance("SSL")

  override def preStart() = {
    super.preStart()

    try {
      sslContext.init(Array.empty, Array(BlindFaithX509TrustManager), null)
    } catch {
      case e: Exception => throw new IllegalStateException("Failed to initialize SSL context")
    }
  }

  override def postStop() = {
    log.debug(s"${self.path.name} has stopped.")
    super.postStop()
  }

  val acceptAllContext : HttpsConnectionContext = ConnectionContext.https(sslContext)

  /**
    * Receive HttpRequest and send Http response to the requester
    */
  override def receive: Receive = {
    case request: HttpRequest =>
      // Execute the HTTP request
      log.info(s"Sending HTTP request: $request and replying to: ${sender().path.name}")

      // Send Response back to whomever asked
      val response = measureFuture(s"On-HttpRequest-Method:${request.uri.path.toString()}") {
        Http(system).singleRequest(request, acceptAllContext)
      }

      response pipeTo sender()
  }
}
object CollectorHttpClient {
  /**
    * Create Akka configuration object Props for this actor class except the Materializer which is implicit.
    *
    * @return Props for creating this actor, which can then be further configured
    *         (e.g. calling `.withDispatcher()` on it)
    */
  def props(metricMeasurer: MetricMeasurer)(implicit materializer: ActorMaterializer): Props = Props(new CollectorHttpClient(metricMeasurer))

  /**
    *
    * Every actor requires a unique name amongst its sibling actors.
    *
    * @param deviceId The ID of the device this Actor communicates with.
    *                 Used for creating a unique name per device.
    */
  def name(deviceId: String, protocol: String): String = s"collector-$protocol-client-$deviceId-${UUID.randomUUID}"
}
