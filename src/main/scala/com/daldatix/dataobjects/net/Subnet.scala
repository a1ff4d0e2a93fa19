package com.daldatix.dataobjects.net

/**
 * An IPv4 network in CIDR notation, e.g. "10.0.0.0/8". low and high are the first and the last
 * address of the range as numbers, so ranges can be compared. A malformed cidr throws
 * IllegalArgumentException at construction.
 */
case class Subnet(cidr: String) {
  val (low: Long, high: Long) = cidr.split("/") match {
    case Array(address, prefix) if prefix.nonEmpty && prefix.forall(_.isDigit) && prefix.length <= 2 && prefix.toInt <= 32 =>
      val ip = Subnet.toNumber(address).getOrElse(throw new IllegalArgumentException(s"Not an IPv4 CIDR: $cidr"))
      // The host bits are dropped, so "10.1.2.3/8" covers 10.0.0.0 - 10.255.255.255.
      val size = 1L << (32 - prefix.toInt)
      val first = ip & ~(size - 1)
      (first, first + size - 1)
    case _ => throw new IllegalArgumentException(s"Not an IPv4 CIDR: $cidr")
  }

  /**
   * False for anything that isn't an IPv4 address in dotted form.
   */
  def isInRange(ip: String): Boolean = Subnet.toNumber(ip).exists(n => n >= low && n <= high)
}

object Subnet {
  private def toNumber(ip: String): Option[Long] = ip.split("\\.", -1) match {
    case parts if parts.length == 4 && parts.forall(p => p.nonEmpty && p.length <= 3 && p.forall(_.isDigit) && p.toInt <= 255) =>
      Some(parts.foldLeft(0L)((number, part) => (number << 8) + part.toInt))
    case _ => None
  }
}
