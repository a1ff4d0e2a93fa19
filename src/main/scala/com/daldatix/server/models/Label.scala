/*
 * Labels are either bound to one device (isUnique true) or named over a set of device IDs
 * (isUnique false).
 */
package com.daldatix.server.models

/**
 * A model for labels (in server)
 */
sealed trait Label {
	def id: Long
	def isUnique: Boolean
}

case class UniqueDeviceLabel(id: Long, deviceId: String) extends Label {
	override def isUnique: Boolean = true
}

case class NonUniqueLabel(id: Long, name: String, deviceIds: Set[String]) extends Label {
	override def isUnique: Boolean = false
}
