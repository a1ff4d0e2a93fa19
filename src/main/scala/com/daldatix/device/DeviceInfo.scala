package com.daldatix.device

/**
 * A device the collector works on: its id on the server, the address the clients connect to and
 * the name it is shown by.
 */
case class DeviceInfo(deviceId: String, ipAddress: String, fullName: String)
