package com.daldatix.collector.taskmanager

/**
 * The outcome of one task, reported to the server inside a JobResult.
 */
sealed trait TaskResult {
  def taskId: String

  def name: String

  def message: String
}

case class TaskSuccess(taskId: String, name: String, message: String) extends TaskResult

/**
 * stackTrace is the text of the throwable that failed the task, empty when there was none.
 */
case class TaskFailure(taskId: String, name: String, message: String, stackTrace: String) extends TaskResult
