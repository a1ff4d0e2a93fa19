/*
 * Runs a job by sending each of its tasks to one of two actors and gathering the replies into one
 * result carrying the job id. On-demand tasks go to the on-demand handler, which must reply with a
 * finished TaskResult. All other tasks go to the default handler, whose ConsumerReportMessage
 * reply is turned into a success or failure with a readable message. Ask timeouts, wrong reply
 * types and other errors become TaskFailure values, so each task yields one entry in the combined
 * result.
 */
package daldatix.collector.actors.helper

import akka.actor.ActorRef
import com.daldatix.collector.taskmanager._
import daldatix.collector.actors._
import akka.pattern.ask
import akka.util.Timeout
import daldatix.collector.actors.helper.JobExecutor.JobExecutionResult
import daldatix.collector.helpers.Converters

import scala.concurrent.{ExecutionContext, Future}
import scala.language.postfixOps
import scala.concurrent.duration._

class JobExecutor(defaultTaskHandler: ActorRef, onDemandTasksHandler: ActorRef) {

  def execute(job: Job)(implicit ec: ExecutionContext): Future[JobExecutor.JobExecutionResult] = {
    val jobResults =
      job.tasks.map(maybeTask => {
        maybeTask match {
          // OnDemandTask is passed where a Task is expected, so it is a Task. This case must stay
          // before the Task case, or on-demand tasks would go to the default handler.
          case onDemandTask: OnDemandTask => executeOnDemandTask(onDemandTask)
          case executableTask: Task => executeTask(executableTask)
        }
      })

    // Future.sequence keeps task order, so the result list lines up with job.tasks.
    Future.sequence(jobResults)
      .map(maybeTaskResults => JobExecutionResult(job.jobId, maybeTaskResults.toList))
  }

  private def executeOnDemandTask(onDemandTask: OnDemandTask)(implicit ec: ExecutionContext): Future[TaskResult] = {
    // On-demand tasks get two minutes to answer, against five seconds for default tasks.
    implicit val askTimeout: Timeout = Timeout(2 minutes)
    val eventualTaskResult =
      (onDemandTasksHandler ? onDemandTask)
        .mapTo[TaskResult]

    // Turns an ask timeout, or a reply that mapTo rejects as not a TaskResult, into a TaskFailure
    // instead of failing the whole job.
    eventualTaskResult.recover {
      case t: Throwable => asTaskFailure(onDemandTask, t)
    }
  }

  private def executeTask(executableTask: Task)(implicit ec: ExecutionContext): Future[TaskResult] = {
    implicit val askTimeout: Timeout = Timeout(5 seconds)
    // A reply that matches no case in asTaskResult throws a MatchError inside map, and the recover
    // below turns that into the generic failure too.
    val eventualTaskResult =
      (defaultTaskHandler ? executableTask)
        .mapTo[ConsumerReportMessage]
        .map(executionResult => asTaskResult(executionResult, executableTask))

    eventualTaskResult.recover {
      case t: Throwable => asTaskFailure(executableTask, t)
    }
  }

  /**
   * The throwable is wrapped in Some because throwableToStackTrace takes an Option, the same form
   * the failure reports carry.
   */
  private def asTaskFailure(executableTask: Task, t: Throwable): TaskFailure = {
    TaskFailure(executableTask.taskId,
      executableTask.name,
      "Unexpected error occurred during task execution",
      Converters.throwableToStackTrace(Some(t))
    )
  }

  private def asTaskResult(consumerReportMessage: ConsumerReportMessage, task: Task): TaskResult = {
    consumerReportMessage match {
      case DeviceAdded(device) =>
        TaskSuccess(task.taskId, task.name, s"Device ${device.fullName} was added successfully")
      case DeviceAddingFailed(deviceId, t) =>
        TaskFailure(task.taskId, task.name, s"Device ${deviceId} adding is failed", Converters.throwableToStackTrace(t))

      case DeviceUpdated(device) =>
        TaskSuccess(task.taskId, task.name, s"Device ${device.fullName} was updated successfully")
      case DeviceUpdateFailed(deviceId, t) =>
        TaskFailure(task.taskId, task.name, s"Device ${deviceId} updating is failed", Converters.throwableToStackTrace(t))

      case DeviceRemoved(deviceId) =>
        TaskSuccess(task.taskId, task.name, s"Device ${deviceId} was removed")
      case DeviceRemovingFailed(deviceId, t) =>
        TaskFailure(task.taskId, task.name, s"Device ${deviceId} removing failed", Converters.throwableToStackTrace(t))

      case CredentialsSetsUpdated(credentialsRevision) =>
        val message = s"Credentials was updated successfully to revision(timestamp):= ${credentialsRevision}."
        TaskSuccess(task.taskId, task.name, message)

      // Ignored credentials still count as success, since the reply says a newer revision is
      // already held.
      case CredentialsSetsIgnored(credentialsRevision, taskRevision) =>
        val message = s"Skipped credentials updated - newer credentials exists, current revision(timestamp):= ${credentialsRevision}, " +
          s"received revision(timestamp):= ${taskRevision}"
        TaskSuccess(task.taskId, task.name, message)

      case CredentialsSetsUpdateFailed(taskRevision, t) =>
        val message = s"Failed to update credential to revision(timestamp):= ${taskRevision}"
        TaskFailure(task.taskId, task.name, message, Converters.throwableToStackTrace(t))
    }
  }

}

object JobExecutor {

  case class JobExecutionResult(id: String, taskResults: List[TaskResult])

}
