package com.daldatix.metrics

/**
 * The metrics one monitoring command measured on a device, as sent to the server.
 */
case class MetricMessage(deviceId: String, commandName: String, metrics: Set[Metric])
