/*
 * Immutable record of one CPU usage reading, keyed by id, with an averaged flag.
 */
package com.daldatix.collector.entities.measurement

case class CpuInfo(id: String, usage: Double, isAvg: Boolean)
