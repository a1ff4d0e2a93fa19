/*
 * Keeps device info in memory, keyed by device id, and answers every request from the companion
 * with one response to its sender. Upserts report whether the id was new or already present.
 * Lookups and removals of an unknown id reply NotFound.
 */
package daldatix.collector.device

import akka.actor.Props
import com.daldatix.device.DeviceInfo
import com.daldatix.instrument.InstrumentedActor
import com.daldatix.instrument.measures.MetricMeasurer
import daldatix.collector.device.CollectorDeviceStore._

import scala.collection.mutable

class CollectorDeviceStore(implicit val metricMeasurer: MetricMeasurer) extends InstrumentedActor {

	/**
	 * Each id maps to at most one device, since an upsert with a known id replaces the old entry.
	 */
	val devicesStore = mutable.Map[String, DeviceInfo]()

	override def receive: Receive = {
		// Replies with a list copied from the current values, empty when nothing is stored.
		case FindAll => sender() ! AllDevices(devicesStore.values.toList)
		case FindDevice(deviceId) =>
			val findResponse = devicesStore.get(deviceId) match {
				case Some(device: DeviceInfo) => DeviceFound(device)
				case None => NotFound(deviceId)
			}
			sender() ! findResponse
		case UpsertDevice(device) =>
			// put returns the previous value, so Some means the id existed (DeviceUpdated) and
			// None means it was new (DeviceAdded).
			val upsertResponse = devicesStore.put(device.deviceId, device) match {
				case Some(originalDevice) => DeviceUpdated(device.deviceId)
				case None => DeviceAdded(device.deviceId)
			}
			sender() ! upsertResponse
		case RemoveDevice(deviceId) =>
			// remove returns None for an absent id, which selects NotFound over DeviceRemoved.
			if (devicesStore.remove(deviceId).isEmpty) sender() ! NotFound(deviceId)
			else sender() ! DeviceRemoved(deviceId)
		case Clear =>
			devicesStore.clear()
			sender() ! StoreEmpty
	}
}

object CollectorDeviceStore {

	def props(implicit metricMeasurer: MetricMeasurer) = Props(new CollectorDeviceStore)

	trait StoreRequest
	case object Clear extends StoreRequest
	case object FindAll extends StoreRequest
	case class FindDevice(deviceId: String) extends StoreRequest
	case class RemoveDevice(deviceId: String) extends StoreRequest
	case class UpsertDevice(device: DeviceInfo) extends StoreRequest

	trait StoreResponse
	case object StoreEmpty extends StoreResponse
	case class AllDevices(devices: List[DeviceInfo]) extends StoreResponse
	case class DeviceAdded(deviceId: String) extends StoreResponse
	case class DeviceUpdated(deviceId: String) extends StoreResponse
	case class DeviceRemoved(deviceId: String) extends StoreResponse
	case class NotFound(deviceId: String) extends StoreResponse
	case class DeviceFound(device: DeviceInfo) extends StoreResponse

}
