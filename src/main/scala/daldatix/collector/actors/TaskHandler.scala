package daldatix.collector.actors

import akka.actor.{ActorRef, Props}
import akka.util.Timeout
import com.daldatix.collector.taskmanager.UpdateDeviceTask
import com.daldatix.instrument.InstrumentedActor
import com.daldatix.instrument.measures.MetricMeasurer
import com.daldatix.utils.actors.UnhandledMessageListener
import daldatix.collector.actors.helper.AskWrapper
import daldatix.collector.device.CollectorDeviceStore.{StoreResponse, UpsertDevice}

import scala.concurrent.duration._

/**
  * Carries out the tasks of the server's jobs (the default task handler of JobExecutor) and answers
  * each with its ConsumerReportMessage; a task of another kind is logged and left unanswered.
  */
class TaskHandler(deviceStore: ActorRef)(implicit val metricMeasurer: MetricMeasurer) extends InstrumentedActor with UnhandledMessageListener {
  import context.dispatcher

  /**
    * Shorter than the five seconds JobExecutor waits, so a silent store still gets reported.
    */
  implicit private val storeTimeout: Timeout = Timeout(3.seconds)

  override def receive: Receive = {
    case UpdateDeviceTask(device, _, _) =>
      val replyTo = sender()
      // The store answers DeviceAdded for a new id and DeviceUpdated for a known one: either way
      // the device now holds what the task carries.
      AskWrapper.askFor[UpsertDevice, StoreResponse](deviceStore, UpsertDevice(device)) {
        case _ => replyTo ! DeviceUpdated(device)
      } {
        case t => replyTo ! DeviceUpdateFailed(device.deviceId, Some(t))
      }
  }
}

object TaskHandler {
  def props(deviceStore: ActorRef)(implicit metricMeasurer: MetricMeasurer) = Props(new TaskHandler(deviceStore))
}
