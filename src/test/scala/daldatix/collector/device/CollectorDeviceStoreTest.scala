/*
 * Drives one CollectorDeviceStore actor through a whole device lifecycle, checking each reply, so
 * every step relies on the state the earlier steps left.
 */
package daldatix.collector.device

import com.daldatix.device.DeviceInfo
import daldatix.collector.ActorTesting
import daldatix.collector.device.CollectorDeviceStore._
import org.junit.Assert._
import org.junit.Test

class CollectorDeviceStoreTest extends ActorTesting {

  @Test def upsertsFindsAndRemovesDevices(): Unit = {
    val store = system.actorOf(CollectorDeviceStore.props)
    val (device, renamed) = (DeviceInfo("d1", "127.0.0.1", "one"), DeviceInfo("d1", "127.0.0.1", "two"))
    assertEquals(DeviceAdded("d1"), request(store, UpsertDevice(device)))
    // The same id with a new name replaces the entry and answers DeviceUpdated instead of
    // DeviceAdded.
    assertEquals(DeviceUpdated("d1"), request(store, UpsertDevice(renamed)))
    assertEquals(DeviceFound(renamed), request(store, FindDevice("d1")))
    assertEquals(AllDevices(List(renamed)), request(store, FindAll))
    assertEquals(DeviceRemoved("d1"), request(store, RemoveDevice("d1")))
    // Removing an id that is already gone answers NotFound.
    assertEquals(NotFound("d1"), request(store, RemoveDevice("d1")))
    assertEquals(NotFound("d1"), request(store, FindDevice("d1")))
    // Refills the store so Clear has something to empty; this reply goes unchecked.
    request(store, UpsertDevice(device))
    assertEquals(StoreEmpty, request(store, Clear))
    assertEquals(AllDevices(Nil), request(store, FindAll))
  }
}
