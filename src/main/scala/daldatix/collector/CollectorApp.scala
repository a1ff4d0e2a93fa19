package daldatix.collector

import akka.actor.ActorSystem
import akka.stream.ActorMaterializer
import com.codahale.metrics.health.HealthCheckRegistry
import com.daldatix.boot.Environment
import com.daldatix.collector.taskmanager.JobResult
import com.daldatix.instrument.measures.ActiveMetricMeasuerer
import com.daldatix.measurment.MetricMeasurementSubscriber
import com.typesafe.scalalogging.StrictLogging
import daldatix.collector.actors.TaskHandler
import daldatix.collector.actors.helper.JobExecutor
import daldatix.collector.api.{CollectorHttpServer, CollectorRequestHandler, RestClient}
import daldatix.collector.device.CollectorDeviceStore
import daldatix.collector.env.CollectorConfiguration
import org.slf4j.LoggerFactory

import scala.concurrent.Future
import scala.concurrent.duration.FiniteDuration
import scala.util.{Failure, Success}

/**
  * The collector service: serves its health and instrumentation, says hello to the server, then
  * polls the server's pending jobs, runs them and sends back their results.
  */
object CollectorApp extends App with StrictLogging {
  val HTTP_PORT_KEY = "collector.http-server.port"
  val BIND_TIMEOUT_KEY = "collector.http-server.bind-timeout"
  val POLL_INTERVAL_KEY = "collector.jobs.poll-interval"

  val env = Environment.load()
  implicit val system: ActorSystem = ActorSystem("collector")
  implicit val materializer: ActorMaterializer = ActorMaterializer()
  import system.dispatcher

  implicit val metricMeasurer: ActiveMetricMeasuerer = new ActiveMetricMeasuerer(LoggerFactory.getLogger("daldatix.collector.metrics"))
  MetricMeasurementSubscriber.subscribe(metricMeasurer)

  // Started before the RestClient is built: that makes its HTTPS context the default of servers
  // bound after it, and this one serves plain HTTP.
  new CollectorHttpServer("collector", env.config().getInt(HTTP_PORT_KEY), env.config().get[FiniteDuration](BIND_TIMEOUT_KEY),
    new CollectorRequestHandler(new HealthCheckRegistry, metricMeasurer)).start()

  val collectorConfig = CollectorConfiguration(env)
  val restClient = new RestClient(collectorConfig)
  val deviceStore = system.actorOf(CollectorDeviceStore.props, "device-store")
  val taskHandler = system.actorOf(TaskHandler.props(deviceStore), "task-handler")
  // No on-demand task exists yet: the task handler leaves one unanswered and JobExecutor reports it failed.
  val jobExecutor = new JobExecutor(taskHandler, taskHandler)
  val pollInterval = env.config().get[FiniteDuration](POLL_INTERVAL_KEY)

  restClient.sayHello(collectorConfig.collectorId, 0) onComplete { hello =>
    hello match {
      case Success(response) =>
        logger.info(s"Collector ${collectorConfig.collectorId} said hello: ${response.status}")
        response.discardEntityBytes()
      case Failure(t) => logger.error("Saying hello to the server failed", t)
    }
    pollJobs()
  }

  /**
    * Runs every pending job and sends its result; the next poll comes a poll interval after the
    * last result is sent, so no job is fetched twice while it runs.
    */
  def pollJobs(): Unit = {
    val collectorId = collectorConfig.collectorId
    restClient.getPendingJobs(collectorId).flatMap(pending => Future.sequence(pending.jobs.map(job =>
      jobExecutor.execute(job).flatMap(result => restClient.sendJobResult(JobResult(collectorId, result.id, result.taskResults))))))
      .onComplete { polled =>
        polled.failed.foreach(t => logger.error("Polling the server's jobs failed", t))
        system.scheduler.scheduleOnce(pollInterval)(pollJobs())
      }
  }
}
