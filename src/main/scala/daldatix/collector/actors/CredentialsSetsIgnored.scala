package daldatix.collector.actors

/**
 * The sets of taskRevision were not taken, since the collector holds the newer revision.
 */
case class CredentialsSetsIgnored(revision: Long, taskRevision: Long) extends ConsumerReportMessage
