package com.daldatix.deviceintegration.dataobjects.net

import com.daldatix.deviceintegration.dataobjects.{DaldatixEnumeration, DaldatixEnumerationObject}

/**
 * Object that holds the [[Speed]] enum values.
 */
object Speed extends DaldatixEnumerationObject[Speed] {

  val _10M: Speed_10M.type = Speed_10M
  val _100M: Speed_100M.type = Speed_100M
  val _1000M: Speed_1000M.type = Speed_1000M
  val _10G: Speed_10G.type = Speed_10G
  val Unknown: SpeedUnknown.type = SpeedUnknown

  /**
   * Gets the enum value that matches the specified name.
   * @param name The name of the enum value.
   * @return The enum value.
   */
  override def valueOf(name: String): Speed = {
    valueOfInternal(name)
  }

  override protected val values: Set[Speed] = Set(_10M,_100M,_1000M,_10G,Unknown)
  override protected val defaultValue = Unknown
}

/**
 * Represents possible speed of a port.
 */
sealed trait Speed extends DaldatixEnumeration {
  def numericSpeed:Long
  /**
   * One binary mega, 2^20, so 10M reports 10 * 1048576 = 10485760.
   */
  protected val _1M = 1048576L;
}

case object SpeedUnknown extends Speed { 
  override val name = "UnknownSpeed"
  /**
   * Zero ranks an unknown speed below every known one in numeric comparisons.
   */
  override def numericSpeed = 0L
}

case object Speed_10M extends Speed { 
  override val name = "10M" 
  override def numericSpeed = 10L*_1M
}

case object Speed_100M extends Speed { 
  override val name = "100M"
  override def numericSpeed = 10L*Speed_10M.numericSpeed 
}

case object Speed_1000M extends Speed { 
  override val name = "1000M"
  /**
   * 1024 * 1048576 = 1073741824, which is 2^30.
   */
  override def numericSpeed = 1024L*_1M
}

case object Speed_10G extends Speed { 
  override val name = "10G" 
  /**
   * 10 * 1073741824 = 10737418240 exceeds the Int range, so every operand stays Long.
   */
  override def numericSpeed = 10L*Speed_1000M.numericSpeed
}
