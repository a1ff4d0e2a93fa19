/*
 * Immutable filesystem capacity record, sortable by disk name; usage percentage derives from used
 * and total bytes.
 */
package com.daldatix.collector.entities.measurement

case class FilesystemInfo(logicalDisk: String, totalBytes: Long, usedBytes: Long, availableBytes: Long, mountPoint: String, criticalUsagePercentage: Option[Double]) extends Ordered[FilesystemInfo] {
  /**
   * Floating-point division, so 50 of 200 bytes gives 25.0, and zero total yields NaN or Infinity.
   */
  def usagePercentage: Double = (usedBytes.toDouble / totalBytes.toDouble) * 100

  /**
   * Orders only by logicalDisk.
   */
  def compare(that: FilesystemInfo): Int = this.logicalDisk.compareTo(that.logicalDisk)
}

object FilesystemInfo {
  /**
   * Leaves criticalUsagePercentage as None.
   */
  def apply(logicalDisk: String, totalBytes: Long, usedBytes: Long, availableBytes: Long, mountPoint: String) = new FilesystemInfo(logicalDisk, totalBytes, usedBytes, availableBytes, mountPoint, None)
}
