/*
 * Sends the collector's calls to the server over HTTPS. Each public method builds a request for a
 * path under the collector base URI and passes it to queueRequest from HttpRequestsQueue. The two
 * job calls also unmarshal the response body into a server response type, while the other methods
 * return the raw HttpResponse. The queue relies on queueSize, ec and cachedConnectionFlow defined
 * here, so every request goes through one cached HTTPS connection pool to the configured host and
 * port.
 */
package daldatix.collector.api

import java.util.concurrent.TimeUnit

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.client.RequestBuilding
import akka.http.scaladsl.model.{HttpRequest, HttpResponse}
import akka.stream.ActorMaterializer
import akka.stream.scaladsl.Flow
import akka.util.Timeout
import com.daldatix.ApiJsonProtocols._
import com.daldatix.collector.taskmanager.ServerResponses
import com.daldatix.collector.taskmanager.ServerResponses.GetJobsResponse
import com.daldatix.collector.{ChangeMonitoringStatus, CollectorInfo, InterrogationReportCard}
import com.daldatix.metrics.MetricMessage
import com.typesafe.scalalogging.StrictLogging
import daldatix.collector.api.RestClient._
import daldatix.collector.env.CollectorConfiguration

import scala.concurrent.duration._
import scala.concurrent.{ExecutionContext, Future, Promise}
import scala.util.Try
import com.daldatix.collector.taskmanager.JobResult

class RestClient(collectorConfig: CollectorConfiguration)
              (implicit val system: ActorSystem, val mat: ActorMaterializer)
  extends HttpRequestsQueue with StrictLogging {

  /**
   * Typesafe Config's getInt throws at construction if this key is absent or not an integer.
   */
  override val queueSize = collectorConfig.env.config.getInt(QUEUE_SIZE_KEY)

  private val serverAddress = collectorConfig.serverAddress
  private val serverPort = collectorConfig.serverPort

  /**
   * The configured timeout is in milliseconds, so a value of 5000 becomes a 5-second Timeout.
   */
  private val timeoutDuration = FiniteDuration(collectorConfig.serverConnectionTimeout, TimeUnit.MILLISECONDS)
  implicit val connectionTimeout = Timeout(timeoutDuration)
  override implicit val ec: ExecutionContext = system.dispatcher

  private val httpsContext = ConnectionContextBuilder.httpsContext(collectorConfig.env.config)
  // The same context is registered as Http's default server context and is also passed explicitly
  // to the client pool below.
  Http().setDefaultServerHttpContext(httpsContext)
  /**
   * Each request travels with its own Promise, so a Try result coming out of the pool completes
   * the caller that queued that request.
   */
  override val cachedConnectionFlow: Flow[(HttpRequest, Promise[HttpResponse]), (Try[HttpResponse], Promise[HttpResponse]), Http.HostConnectionPool] =
    Http().cachedHostConnectionPoolHttps[Promise[HttpResponse]](serverAddress, serverPort, httpsContext)

  private def buildUri(url: String = "") =
    s"https://$serverAddress:$serverPort/$BASE_URI/$url"

  def sayHello(collectorId: String, requestId: Int): Future[HttpResponse] = {
    logger.debug(s"Collector Say-hello $requestId.")
    val info = CollectorInfo(collectorId, collectorConfig.primaryIpAddress, requestId)
    val request = RequestBuilding.Post(buildUri("hello"), info)
    queueRequest(request)
  }

  def getPendingJobs(collectorId: String): Future[GetJobsResponse] = {
    logger.debug("Collector getting pending jobs.")
    val request = RequestBuilding.Get(buildUri(s"$collectorId/jobs"))
    val response = queueRequest(request)
    unmarshalEntity[GetJobsResponse](response)
  }

  def sendJobResult(jobResult: JobResult): Future[ServerResponses.JobResultResponse] = {
    logger.debug(s"Collector ${jobResult.collectorId} reporting 1 job result $jobResult")
    // The path is taken from the result itself, so collectorId and jobId must be set before
    // sending.
    val request = RequestBuilding.Post(buildUri(s"${jobResult.collectorId}/jobs/${jobResult.jobId}"), jobResult)
    val response = queueRequest(request)
    unmarshalEntity[ServerResponses.JobResultResponse](response)
  }

  def sendMetrics(collectorId: String, metricMessage: MetricMessage): Future[HttpResponse] = {
    val request = RequestBuilding.Post(buildUri(s"$collectorId/metrics"), metricMessage)
    queueRequest(request)
  }

  def sendReportCard(collectorId: String, reportCard: InterrogationReportCard): Future[HttpResponse] = {
    logger.debug("Collector sending report-card.")
    val request = RequestBuilding.Post(buildUri(s"$collectorId/device"), reportCard)
    queueRequest(request)
  }

  def sendStatusChange(collectorId: String, statusChange: ChangeMonitoringStatus): Future[HttpResponse] = {
    logger.debug("Collector sending status change.")
    val request = RequestBuilding.Post(buildUri(s"$collectorId/monitoring-state"), statusChange)
    queueRequest(request)
  }
}

/**
 * Holds the URI prefix and the config key shared by every RestClient.
 */
object RestClient {
  private val BASE_URI = "api/v1/collector"
  private val QUEUE_SIZE_KEY = "daldatix.rest-client.requests-queue-size"
}
