package daldatix.collector.actors

/**
 * The credential sets now are those of revision (a timestamp).
 */
case class CredentialsSetsUpdated(revision: Long) extends ConsumerReportMessage
