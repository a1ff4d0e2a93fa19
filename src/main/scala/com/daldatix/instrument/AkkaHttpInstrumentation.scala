/*
 * Builds a metric name from an Akka HTTP request's path and method, dot-separated, for mixing into
 * instrumentation.
 */
package com.daldatix.instrument

import akka.http.scaladsl.server.RequestContext

trait AkkaHttpInstrumentation extends Instrumentation {
  def getMetricName(ctx: RequestContext): String = {
    val methodName = ctx.request.method.name
    // For "/api/users/" with GET this yields "api.users.GET".
    val routeName = ctx.request.uri.path.toString().drop(1).replaceAll("/", ".").replaceAll("\\.$", "")

    // The root path "/" leaves an empty route part, giving ".GET".
    s"$routeName.$methodName"
  }
}
