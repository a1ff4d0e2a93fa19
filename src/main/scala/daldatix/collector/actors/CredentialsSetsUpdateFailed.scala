/*
 * Task report: updating the credential sets to taskRevision failed, with its cause when known.
 */
package daldatix.collector.actors

case class CredentialsSetsUpdateFailed(taskRevision: Long, t: Option[Throwable]) extends ConsumerReportMessage
