package daldatix.collector.actors

/**
 * What a task handler answers for a task: each report message says how the task went.
 */
trait ConsumerReportMessage
