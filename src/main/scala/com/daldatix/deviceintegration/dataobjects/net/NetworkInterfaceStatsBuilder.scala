/*
 * Assembles a NetworkInterfaceStats value field by field through chained setters. The builder
 * holds one current value, and each setter swaps it for a copy with a single counter changed
 * before returning the same builder, so calls can be chained and later calls win.
 */
package com.daldatix.deviceintegration.dataobjects.net

/**
 * Reassigned on every setter call, so the held value always reflects all setters called so far.
 */
class NetworkInterfaceStatsBuilder(private var nicStats: NetworkInterfaceStats) {

	/**
	 * Each setter follows this pattern: copy with one named field, store the copy, return this for
	 * chaining.
	 */
	def setRxBytes(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(rxBytes = value)
		this
	}

	def setTxBytes(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(txBytes = value)
		this
	}

	def setRxPackets(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(rxPackets = value)
		this
	}

	def setRxPacketsError(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(rxPacketsError = value)
		this
	}

	def setRxPacketsDropped(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(rxPacketsDropped = value)
		this
	}

	def setRxPacketsOverrun(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(rxPacketsOverrun = value)
		this
	}

	def setRxPacketsCrcErrors(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(rxPacketsCrcErrors = value)
		this
	}

	def setRxPacketsIgnored(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(rxPacketsIgnored = value)
		this
	}

	def setRxPacketsFrameErrors(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(rxPacketsFrameErrors = value)
		this
	}

	def setTxPackets(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(txPackets = value)
		this
	}

	def setTxPacketsError(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(txPacketsError = value)
		this
	}

	def setTxPacketsDropped(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(txPacketsDropped = value)
		this
	}

	def setTxPacketsOverrun(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(txPacketsOverrun = value)
		this
	}

	def setCollisions(value: Long): NetworkInterfaceStatsBuilder = {
		nicStats = nicStats.copy(collisions = value)
		this
	}

	/**
	 * Returns the value held at call time; setters called afterwards reassign the field, not the
	 * reference already returned.
	 */
	def build: NetworkInterfaceStats = {
		nicStats
	}
}

object NetworkInterfaceStatsBuilder {
	/**
	 * Starts from NetworkInterfaceStats() so any counter never set keeps that constructor's
	 * default.
	 */
	def builder = new NetworkInterfaceStatsBuilder(NetworkInterfaceStats())

	/**
	 * Starts from an existing value, so only the counters set afterwards differ from it.
	 */
	def builder(nicStats: NetworkInterfaceStats) = new NetworkInterfaceStatsBuilder(nicStats)
}
