/*
 * Serves the request handler's routes over HTTP on every network interface at the given port, as a
 * service with start and stop hooks. Start blocks until the bind settles and rethrows any bind
 * failure, and stop blocks until the shared actor system has fully terminated.
 */
package daldatix.collector.api

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.server.RouteResult.route2HandlerFlow
import akka.stream.ActorMaterializer
import com.daldatix.service.AbstractService
import com.typesafe.scalalogging.StrictLogging

import scala.concurrent.duration.{Duration, FiniteDuration}
import scala.concurrent.{Await, ExecutionContextExecutor}
import scala.util.{Failure, Success}

/**
  * Http server serving the routes of the collector request handler
  */
class CollectorHttpServer(name: String, port: Int, bindTimeout: FiniteDuration, requestHandler: CollectorRequestHandler)(implicit val system: ActorSystem, actorMaterializer: ActorMaterializer)
  extends AbstractService with StrictLogging {

  implicit private val timeout: FiniteDuration = bindTimeout
  implicit  val executionContext: ExecutionContextExecutor = system.dispatcher

  override def start(): Unit = {
    logger.info(s"starting server $name on port $port.")

    // The returned future settles once the listening socket is bound or the bind fails, for
    // example when the port is already taken.
    val bindFuture = Http().bindAndHandle(requestHandler.routes, "0.0.0.0", port)
    // Awaiting with no time limit blocks the caller until the future completes, so calling
    // value.get right after cannot hit an empty value.
    Await.ready(bindFuture, Duration.Inf).value.get match {
      case Success(_) => logger.info(s"REST server $name started on port $port")
      case Failure(t) =>
        logger.error(s"REST server $name failed to start", t)
        // Rethrowing lets the caller of start see the bind failure instead of getting a server
        // that never listens.
        throw t
    }
  }

  /**
    * Stop the service by terminating the actor system.
    */
  override protected def stop(): Unit = Await.ready(system.terminate(), Duration.Inf)
}
