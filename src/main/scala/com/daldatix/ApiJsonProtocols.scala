/*
 * Builds the spray-json formats for the collector's traffic with the server. Most of them are
 * write-only: writer and lift turn a write function into a JsonFormat whose read throws, which
 * still lets them serve as implicit field formats inside jsonFormatN. Each member of a sealed
 * family is first written by its own private format and then tagged with one extra field. Vals in
 * an object are initialised top to bottom, and jsonFormatN takes its field formats when it is
 * built, so a format must stay above any format that uses it.
 */
package com.daldatix

import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport
import com.daldatix.collector.InterrogationReportCard._
import com.daldatix.collector._
import com.daldatix.collector.taskmanager.ServerResponses.{GetJobsResponse, JobResultResponse}
import com.daldatix.collector.taskmanager._
import com.daldatix.device.{ConnectionType, DeviceInfo}
import com.daldatix.metrics.{ComplexMetric, DoubleMetric, Metric, MetricMessage}
import spray.json._

/**
  * The JSON of the API between the collector and the server: what RestClient sends is written,
  * what it reads (jobs and the server's answers) is read as well. A member of a sealed family is
  * written with its kind in "type" (a status change with its "action"); a task is read by its
  * "name".
  */
object ApiJsonProtocols extends SprayJsonSupport with DefaultJsonProtocol {

  /**
   * Only write is usable on the result; reading through it throws, so nothing built this way can
   * parse server JSON.
   */
  private def writer[A](f: A => JsValue): JsonFormat[A] = lift(new JsonWriter[A] {
    override def write(a: A): JsValue = f(a)
  })

  /**
   * Adds the tag to an already written object, replacing a field of the same name; throws if json
   * is not a JSON object. For example, {"a":1} with "type" -> "X" becomes {"a":1,"type":"X"}.
   */
  private def tagged(json: JsValue, tag: (String, String)): JsObject = JsObject(json.asJsObject.fields + (tag._1 -> JsString(tag._2)))

  /**
   * A case object's toString is its name, so HttpsConnection is written as "HttpsConnection";
   * these values cannot be read back.
   */
  implicit val connectionTypeFormat: JsonFormat[ConnectionType] = writer(connectionType => JsString(connectionType.toString))
  implicit val clientErrorTypeFormat: JsonFormat[ClientErrorType] = writer(errorType => JsString(errorType.`type`))
  implicit val deviceInfoFormat: RootJsonFormat[DeviceInfo] = jsonFormat3(DeviceInfo.apply)
  implicit val collectorInfoFormat: RootJsonFormat[CollectorInfo] = jsonFormat3(CollectorInfo.apply)

  /**
    * Field names given: the class declares its name besides the constructor's fields.
    */
  private val updateDeviceTaskFormat = jsonFormat(UpdateDeviceTask.apply, "deviceInfo", "taskId", "timestamp")

  /**
   * Reading is needed because jobs from the server carry tasks. Writing covers UpdateDeviceTask
   * only, and any other task raises a SerializationException.
   */
  implicit object TaskFormat extends JsonFormat[Task] {
    override def write(task: Task): JsValue = task match {
      case updateDevice: UpdateDeviceTask => tagged(updateDeviceTaskFormat.write(updateDevice), "name" -> updateDevice.name)
      case other => serializationError(s"No JSON for task ${other.name}")
    }

    /**
     * The name field stays in the object and updateDeviceTaskFormat ignores it. So
     * {"name":"UPDATE_DEVICE","deviceInfo":{...},"taskId":"t1","timestamp":5} reads as an
     * UpdateDeviceTask, while a missing, non-string or other name fails.
     */
    override def read(json: JsValue): Task = json.asJsObject.fields.get("name") match {
      case Some(JsString(Task.UPDATE_DEVICE)) => updateDeviceTaskFormat.read(json)
      case other => deserializationError(s"Unknown task name $other")
    }
  }

  /**
   * Reads its tasks through TaskFormat, so a single task with an unknown name fails the whole job,
   * and with it the GetJobsResponse that holds it.
   */
  implicit val jobFormat: RootJsonFormat[Job] = jsonFormat2(Job.apply)
  implicit val getJobsResponseFormat: RootJsonFormat[GetJobsResponse] = jsonFormat1(GetJobsResponse.apply)
  implicit val jobResultResponseFormat: RootJsonFormat[JobResultResponse] = jsonFormat1(JobResultResponse.apply)

  private val taskSuccessFormat = jsonFormat3(TaskSuccess.apply)
  private val taskFailureFormat = jsonFormat4(TaskFailure.apply)
  /**
   * Must stay above jobResultFormat, which takes it as the format of taskResults.
   */
  implicit val taskResultFormat: JsonFormat[TaskResult] = writer {
    case success: TaskSuccess => tagged(taskSuccessFormat.write(success), "type" -> "TaskSuccess")
    case failure: TaskFailure => tagged(taskFailureFormat.write(failure), "type" -> "TaskFailure")
  }
  implicit val jobResultFormat: RootJsonFormat[JobResult] = jsonFormat3(JobResult.apply)

  private val doubleMetricFormat = jsonFormat3(DoubleMetric.apply)
  private val complexMetricFormat = jsonFormat3(ComplexMetric.apply)
  implicit val metricFormat: JsonFormat[Metric] = writer {
    case double: DoubleMetric => tagged(doubleMetricFormat.write(double), "type" -> "DoubleMetric")
    case complex: ComplexMetric => tagged(complexMetricFormat.write(complex), "type" -> "ComplexMetric")
  }
  /**
   * The Set of metrics is written as a JSON array, and metricFormat tags each element.
   */
  implicit val metricMessageFormat: RootJsonFormat[MetricMessage] = jsonFormat3(MetricMessage.apply)

  private val clientFailureMessageFormat = jsonFormat3(ClientFailureMessage.apply)
  private val genericFailureMessageFormat = jsonFormat1(GenericFailureMessage.apply)
  /**
   * The match is a partial function, so a FailureMessage of any other class throws MatchError when
   * it is written.
   */
  implicit val failureMessageFormat: JsonFormat[FailureMessage] = writer {
    case client: ClientFailureMessage => tagged(clientFailureMessageFormat.write(client), "type" -> "ClientFailureMessage")
    case generic: GenericFailureMessage => tagged(genericFailureMessageFormat.write(generic), "type" -> "GenericFailureMessage")
  }

  private val reportCardSuccessFormat = jsonFormat2(InterrogationReportCardSuccess.apply)
  private val reportCardFailureFormat = jsonFormat2(InterrogationReportCardFailure.apply)
  implicit val reportCardResultFormat: JsonFormat[InterrogationReportCardResult] = writer {
    case success: InterrogationReportCardSuccess => tagged(reportCardSuccessFormat.write(success), "type" -> "InterrogationReportCardSuccess")
    case failure: InterrogationReportCardFailure => tagged(reportCardFailureFormat.write(failure), "type" -> "InterrogationReportCardFailure")
  }
  implicit val reportCardFormat: RootJsonFormat[InterrogationReportCard] = jsonFormat2(InterrogationReportCard.apply)

  /**
   * Unlike its neighbours, this one is built by jsonFormat3 and so can also be read.
   */
  implicit val highResourceUtilizationFormat: JsonFormat[HighResourceUtilization] = jsonFormat3(HighResourceUtilization.apply)
  private val monitoringSuspendedFormat = jsonFormat2(DeviceInMonitoringSuspended.apply)
  private val monitoringResumedFormat = jsonFormat1(DeviceMonitoringResumed.apply)
  implicit val changeMonitoringStatusFormat: RootJsonFormat[ChangeMonitoringStatus] = lift(new RootJsonWriter[ChangeMonitoringStatus] {
    // The tag is the value's own action rather than its class name, and it replaces any field
    // named action that the member's format wrote.
    override def write(change: ChangeMonitoringStatus): JsValue = tagged(change match {
      case suspended: DeviceInMonitoringSuspended => monitoringSuspendedFormat.write(suspended)
      case resumed: DeviceMonitoringResumed => monitoringResumedFormat.write(resumed)
    }, "action" -> change.action)
  })
}
