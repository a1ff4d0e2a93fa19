/*
 * Immutable snapshot of one network interface's counters, split into receive and transmit sides
 * plus collisions. Every counter defaults to zero, so a snapshot can be built from only the
 * counters a source reports, and each getter returns its constructor field unchanged.
 */
package com.daldatix.deviceintegration.dataobjects.net

/**
 * A counter left unset reads 0, which looks the same as a counter that really counted nothing.
 */
case class NetworkInterfaceStats(
                                rxBytes: Long = 0,
                                txBytes: Long = 0,
                                rxPackets: Long = 0,
                                txPackets: Long = 0,
                                rxPacketsError: Long = 0,
                                txPacketsError: Long = 0,
                                rxPacketsDropped: Long = 0,
                                txPacketsDropped: Long = 0,
                                rxPacketsOverrun: Long = 0,
                                txPacketsOverrun: Long = 0,
                                rxPacketsCrcErrors: Long = 0,
                                rxPacketsIgnored: Long = 0,
                                rxPacketsFrameErrors: Long = 0,
                                collisions: Long = 0
                                )
{
  def getRxBytes = rxBytes
  def getTxBytes = txBytes

  def getRxPackets = rxPackets
  def getRxPacketsError = rxPacketsError
  def getRxPacketsDropped = rxPacketsDropped
  def getRxPacketsOverrun = rxPacketsOverrun
  /**
   * CRC, ignored and frame-error counts exist only on the receive side and have no transmit
   * getters.
   */
  def getRxPacketsCrcErrors = rxPacketsCrcErrors
  def getRxPacketsIgnored = rxPacketsIgnored
  def getRxPacketsFrameErrors = rxPacketsFrameErrors

  def getTxPackets = txPackets
  def getTxPacketsError = txPacketsError
  def getTxPacketsDropped = txPacketsDropped
  def getTxPacketsOverrun = txPacketsOverrun

  /**
   * Collisions is the only counter that belongs to neither the receive nor the transmit side.
   */
  def getCollisions = collisions
}
