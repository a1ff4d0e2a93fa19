/*
 * Builds an Akka HTTP route tree with two endpoints. One returns the health-check registry and the
 * other returns instrumentation statistics, both marshalled through the mixed-in JSON protocols.
 * Both endpoints sit behind gzip handling.
 */
package daldatix.collector.api

import akka.http.scaladsl.marshalling.ToResponseMarshallable
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.Route
import com.codahale.metrics.MetricRegistry
import com.codahale.metrics.health.HealthCheckRegistry
import com.daldatix.instrument.measures.ActiveMetricMeasuerer.MetricStatistics
import com.daldatix.instrument.measures.{MeasurerStatistics, MetricMeasurer, MetricStatisticsGenerator}
import com.daldatix.json.{HealthCheckJsonProtocol, HttpInstrumentationJsonProtocol}
import com.typesafe.scalalogging.StrictLogging

class CollectorRequestHandler(healthCheckRegistry: HealthCheckRegistry,
                              metricMeasurer: MetricMeasurer)
  extends HealthCheckJsonProtocol
    with HttpInstrumentationJsonProtocol
    with StrictLogging {

  def routes: Route = {

    val healthcheck =
      path("healthcheck") {
        // No method directive wraps this, so any HTTP method is answered, unlike the GET-only
        // instrument path.
        complete(healthCheckRegistry)
      }

    val instrumentation: Route = path("instrument") {
      get {
        complete {
          metricMeasurer match {
            // Type arguments are erased at runtime, so this case matches any MeasurerStatistics.
            // Any other measurer gets a plain text message instead.
            case measurer: MeasurerStatistics[MetricRegistry @unchecked, MetricStatistics @unchecked] =>
              measurer.collectStatistics(MetricStatisticsGenerator.generateRegistryStatistics): ToResponseMarshallable
            case _ =>
              "Instrumentation statistics are not available.": ToResponseMarshallable
          }
        }
      }
    }

    // The `~` operator tries healthcheck first. Unmatched paths fall through to instrumentation
    // and are rejected if neither matches.
    val finalRoutes: Route = healthcheck ~ instrumentation

    // support gzip encoding (by both decompressing requests and compressing responses)
    val gzippedRoutes: Route = encodeResponse {
      decodeRequest {
        finalRoutes
      }
    }

    gzippedRoutes
  }
}
