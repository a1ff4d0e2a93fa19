package com.daldatix.collector.taskmanager

/**
 * Tasks the server hands the collector together; their results go back as one JobResult.
 */
case class Job(jobId: String, tasks: List[Task])

/**
 * The results of a job's tasks, in the order of its tasks.
 */
case class JobResult(collectorId: String, jobId: String, taskResults: List[TaskResult])
