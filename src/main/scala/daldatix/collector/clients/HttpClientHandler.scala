package daldatix.collector.clients

import akka.actor.ActorSystem
import akka.event.LoggingAdapter
import akka.http.scaladsl.{ConnectionContext, Http}
import akka.http.scaladsl.model.{HttpRequest, HttpResponse}
import akka.stream.ActorMaterializer
import javax.net.ssl.SSLContext

import scala.concurrent.{ExecutionContext, Future}

/**
  * This trait wraps basic capabilities of akka-http, acting as http client, with the
  * exception we always ask it to use 'acceptAllContext', so certificates are being ignored.
  */
trait HttpClientHandler {
  def log: LoggingAdapter
  implicit def system: ActorSystem
  implicit def ec: ExecutionContext

  val sslContext: SSLContext = SSLContext.getInstance("SSL")
  try {
    sslContext.init(Array.empty, Array(BlindFaithX509TrustManager), null)
  } catch {
    case e: Throwable =>
      log.error(e.getCause, e.getMessage)
      throw e
  }

  val acceptAllContext = ConnectionContext.https(sslContext)

  def sendRequest(req: HttpRequest)(implicit mat: ActorMaterializer): Future[HttpResponse] = Http(system).singleRequest(req, acceptAllContext)(mat)
}
