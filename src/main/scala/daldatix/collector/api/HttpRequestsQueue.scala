/*
 * Sends HTTP requests through one shared stream queue that feeds a host connection pool, pairing
 * each request with a promise that the sink completes with the pool's result. queueRequest
 * gzip-encodes the request and offers it. It turns each failed offer into a failed future, and it
 * logs bad statuses and transport errors without changing the result. unmarshalEntity then turns a
 * 200 OK response into a typed value and fails on any other status. Implementers supply the
 * implicits, queueSize and cachedConnectionFlow, which the queue reads when first used.
 */
package daldatix.collector.api

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.coding.Gzip
import akka.http.scaladsl.model.{HttpRequest, HttpResponse, StatusCodes}
import akka.http.scaladsl.unmarshalling.{FromEntityUnmarshaller, Unmarshal}
import akka.stream.scaladsl.{Flow, Keep, Sink, Source}
import akka.stream.{ActorMaterializer, OverflowStrategy, QueueOfferResult}
import com.typesafe.scalalogging.StrictLogging

import scala.concurrent.{ExecutionContext, Future, Promise}
import scala.concurrent.duration._
import scala.util.{Failure, Success, Try}

trait HttpRequestsQueue extends StrictLogging {

  implicit val system: ActorSystem
  implicit val mat: ActorMaterializer
  implicit val ec: ExecutionContext

  /**
    * Size of the queue.
    */
  val queueSize: Int

  val cachedConnectionFlow: Flow[(HttpRequest, Promise[HttpResponse]), (Try[HttpResponse], Promise[HttpResponse]), Http.HostConnectionPool]

  /**
   * Lazy, so the stream is built on the first queueRequest call, after the implementing class has
   * set the abstract members. Keep.left keeps the queue handle, and backpressure makes offer wait
   * while queueSize requests are buffered.
   */
  private lazy val queue = Source.queue[(HttpRequest, Promise[HttpResponse])](queueSize, OverflowStrategy.backpressure)
    .via(cachedConnectionFlow)
    .toMat(Sink.foreach({
      case (Success(resp), p) => p.success(resp)
      case (Failure(e), p) => p.failure(e)
    }))(Keep.left)
    .run

  /**
    * Utility function to execute an HTTP request in queue mode and retrieve the response.
    */
  def queueRequest(request: HttpRequest): Future[HttpResponse] = {
    val responsePromise = Promise[HttpResponse]()

    def handleSuccessfulRequest(response: HttpResponse): HttpResponse = {
      // An error status is only logged, and the response is still returned as a success, so
      // callers must check the status themselves.
      if (response.status.isFailure()) {
        val message = s"HTTP request to the server returned bad status. Code: ${response.status}. URI: ${request.uri}"
        // Logging happens asynchronously, and if the body cannot be collected within 300 ms the
        // cause is logged instead.
        response.entity.toStrict(300.millis).map(_.data.utf8String) onComplete {
          case Success(body) => logger.error(s"$message. Body: $body")
          case Failure(e) => logger.error(s"$message. Failed to get body (see cause)", e)
        }
      }
      response
    }

    def handleFailedRequest(cause: Throwable): Throwable = {
      logger.error(s"HTTP request to the server failed. URI: ${request.uri}", cause)
      cause
    }

    // Each failed offer outcome fails the promise directly, so r.future fails. transform then logs
    // any failure and rethrows the same cause.
    queue.offer((Gzip.encodeMessage(request), responsePromise)) map {
      case QueueOfferResult.Enqueued => responsePromise
      case QueueOfferResult.Dropped => responsePromise.failure(new QueueOverflowException("Queue overflowed. Try again later."))
      case QueueOfferResult.QueueClosed => responsePromise.failure(new RuntimeException("Queue was closed (pool shut down) while running the request. Try again later."))
      case QueueOfferResult.Failure(ex) => responsePromise.failure(ex)
    } flatMap { r =>
      r.future
    } transform(handleSuccessfulRequest, handleFailedRequest)
  }

  /**
    * Utility function to unmarshal the entity of a successful (200 OK) response to the correct type.
    */
  def unmarshalEntity[T](f: Future[HttpResponse])(implicit um: FromEntityUnmarshaller[T]): Future[T] = {
    f.flatMap(response => {
      if (response.status == StatusCodes.OK) {
        Unmarshal(response.entity).to[T]
      } else {
        val respString = response.toString
        // Draining the unread entity frees the pooled connection before the failure is returned.
        response.discardEntityBytes()
        Future.failed(new DaldatixRestException(respString))
      }
    })
  }
}
