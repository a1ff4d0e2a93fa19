package com.daldatix.collector.taskmanager

/**
 * What the server answers to the collector's job requests.
 */
object ServerResponses {

  /**
   * The jobs pending for the collector; empty when there are none.
   */
  case class GetJobsResponse(jobs: List[Job])

  /**
   * The server's acknowledgement of a JobResult.
   */
  case class JobResultResponse(jobId: String)

}
