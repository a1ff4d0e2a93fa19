package com.daldatix.deviceintegration.dataobjects.net

import java.util.Locale

import com.daldatix.deviceintegration.dataobjects.{DaldatixEnumeration, DaldatixEnumerationObject}

sealed trait Duplex extends DaldatixEnumeration

object Duplex extends DaldatixEnumerationObject[Duplex] {
  /**
   * Names are lowercased with Locale.US so that "FULL" or "Full" match the lowercase names below,
   * whatever the JVM's default locale (Turkish, for one, lowercases "I" differently).
   */
  override def valueOf(name: String): Duplex = valueOfInternal(name.toLowerCase(Locale.US))

  /**
   * HALF represents half duplex communication where information flows in only one direction at a time
   */
  val Half = DuplexHalf

  /**
   *  FULL represents full duplex communication where information flows in both directions at the same time
   */
  val Full = DuplexFull

  /**
   * Use of UNKNOWN is discouraged
   */
  val Unknown = DuplexUnknown

  override protected val values: Set[Duplex] = Set(Half, Full, Unknown)

  override protected val defaultValue: Duplex = Unknown
}

case object DuplexFull extends Duplex {
  override val name: String = "full"
}

case object DuplexHalf extends Duplex {
  override val name: String = "half"
}

case object DuplexUnknown extends Duplex {
  override val name: String = "unknown"
}
