/*
 * Looks up enumeration values by name through a map built lazily from values on first use. Names
 * not in the map return defaultValue.
 */
package com.daldatix.deviceintegration.dataobjects

trait DaldatixEnumeration {
  val name: String
}

trait DaldatixEnumerationObject[E <: DaldatixEnumeration] {
  protected val values: Set[E]
  protected val defaultValue: E

  def valueOf(name: String): E

  protected def valueOfInternal(name: String): E = {
    map.getOrElse(name, defaultValue)
  }

  private lazy val map: Map[String, E] = values.map(e => e.name -> e).toMap
}
