// Stands in for the server the collector reports to (RestClient's API under api/v1/collector):
// HTTPS on 127.0.0.1 with the keystore the collector trusts (daldatix.rest-server.ssl.*). It serves
// the jobs of a JSON file (a list of jobs, as examples/collector-jobs.json) until their results
// arrive (404 for a result of another job), answers every other call with 200 OK, prints each
// body it receives and keeps it in `received`.
package daldatix.collector.standin

import java.util.concurrent.ConcurrentLinkedQueue

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.model.StatusCodes
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.Route
import akka.stream.ActorMaterializer
import com.daldatix.ApiJsonProtocols._
import com.daldatix.boot.Environment
import com.daldatix.collector.taskmanager.Job
import com.daldatix.collector.taskmanager.ServerResponses.{GetJobsResponse, JobResultResponse}
import daldatix.collector.api.ConnectionContextBuilder
import daldatix.collector.env.CollectorConfiguration
import spray.json._

import scala.collection.concurrent.TrieMap
import scala.concurrent.{ExecutionContext, Future}
import scala.io.Source
import scala.util.{Failure, Success}

class ServerStandIn(jobs: Seq[Job])(implicit system: ActorSystem, mat: ActorMaterializer) {
  /** (path, body) of every request received, in order. */
  val received = new ConcurrentLinkedQueue[(String, String)]()
  private val pending = TrieMap(jobs.map(job => job.jobId -> job): _*)

  /** Prints and keeps the (gzipped) body, then answers. */
  private def receive(answer: => Route): Route = (extractUri & decodeRequest & entity(as[String])) { (uri, text) =>
    println(s"${uri.path}: $text")
    received.add((uri.path.toString, text))
    answer
  }

  val routes: Route = pathPrefix("api" / "v1" / "collector") {
    (get & path(Segment / "jobs")) { _ =>
      complete(GetJobsResponse(pending.values.toList))
    } ~ (post & path(Segment / "jobs" / Segment)) { (_, jobId) =>
      receive(pending.remove(jobId).fold(complete(StatusCodes.NotFound))(_ => complete(JobResultResponse(jobId))))
    } ~ post {
      receive(complete(StatusCodes.OK))
    }
  }

  def start(env: Environment, port: Int): Future[Http.ServerBinding] =
    Http().bindAndHandle(routes, "127.0.0.1", port, ConnectionContextBuilder.httpsContext(env.config()))
}

object ServerStandIn {
  /** ServerStandIn <jobs.json>: listens on the port the collector's settings name. */
  def main(args: Array[String]): Unit = {
    val jobs = Source.fromFile(args(0)).mkString.parseJson.convertTo[List[Job]]
    val env = Environment.load()
    implicit val system: ActorSystem = ActorSystem("server-stand-in")
    implicit val mat: ActorMaterializer = ActorMaterializer()
    val port = env.config().getInt(CollectorConfiguration.DALDATIX_SERVER_PORT)
    implicit val ec: ExecutionContext = system.dispatcher
    // A missing keystore or a taken port ends the run instead of leaving the actor system up.
    Future.unit.flatMap(_ => new ServerStandIn(jobs).start(env, port)) onComplete {
      case Success(_) => println(s"Server stand-in on https://127.0.0.1:$port with ${jobs.size} job(s)")
      case Failure(t) => t.printStackTrace(); system.terminate()
    }
  }
}
