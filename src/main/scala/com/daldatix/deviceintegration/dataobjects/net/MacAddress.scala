/*
 * Holds a MAC address as a byte list, builds it from text and renders it as colon-separated or
 * dotted hex. The string constructor hands the text to the companion's parser, which tries the
 * six-group colon/hyphen form first and falls back to the three-group dotted form. Addresses order
 * by unsigned byte value.
 */
package com.daldatix.deviceintegration.dataobjects.net

/**
 * A representation of a MAC address in 48 bit format
 */
case class MacAddress(mac:List[Byte]) extends Ordered[MacAddress] {

	def this(macAddress:String) = {
		this(MacAddress.parseMacAddress(macAddress))
	}

	private def toCiscoDotFormat:String = {
		val sb = new StringBuilder(18)
		for(b <- mac) {
			sb.append(f"${b}%02x")
			// After two bytes the buffer holds 4 chars, and after four bytes 4+1+4 = 9, so
			// 00:11:22:33:44:55 becomes "0011.2233.4455".
			if (sb.length == 4 || sb.length == 9) {
				sb.append(".")
			}
		}
		sb.toString
	}

	override def toString(): String = toDaldatixStdFormat

	def toCiscoFormatString:String = toCiscoDotFormat

	def toDaldatixStdFormat:String = {
		val sb = new StringBuilder(18)
		var delimiter = ""
		for(b <- mac) {
			sb.append(delimiter).append(f"$b%02x")
			delimiter = ":"
		}
		sb.toString
	}

	override def compare(that: MacAddress): Int = {
		val diffOpt = mac.zip(that.mac).find{ case (x:Byte, y:Byte) => x != y }
		diffOpt match {
			// Masking compares bytes as unsigned, so 0xff sorts after 0x01 even though its signed
			// value is -1.
			case Some((x, y)) => (x&0xff) - (y&0xff)
			// Equal common prefix: the shorter list sorts first.
			case None => mac.size - that.mac.size
		}
	}
}

object MacAddress {
	/**
	 * Parses a mac address out of a string
	 * @param macAddress a mac address formatted as a string
	 */
	private def parseMacAddress(macAddress:String):List[Byte] = {
		try {
			parseMac48Address(macAddress)
		} catch {
			// Any failure, bad hex included, falls back to the dotted parser, whose exception then
			// propagates.
			case e: Exception => parseCiscoMacAddress(macAddress)
		}
	}

	private def parseMac48Address(macAddress:String):List[Byte] = {
		val elements = macAddress.split("[:-]")

		if ( elements.length == 6 ) {
			elements.map( Integer.parseInt(_, 16).toByte ).toList
		} else {
			throw new IllegalArgumentException("Can't parse mac address format: " + macAddress)
		}
	}

	private def parseCiscoMacAddress(macAddress:String):List[Byte] = {
		val addressInBytes = new Array[Byte](6)
		val elements = macAddress.split("\\.")

		if ( elements.length == 3 ) {
			val first = Integer.parseInt(elements(0), 16)
			// Each 16-bit group splits into its high byte then its low byte, so "0a1b" yields
			// 0x0a, 0x1b.
			addressInBytes(0) = (first >> 8 & 0xff).toByte
			addressInBytes(1) = (first & 0xff).toByte

			val second = Integer.parseInt(elements(1), 16)
			addressInBytes(2) = (second >> 8 & 0xff).toByte
			addressInBytes(3) = (second & 0xff).toByte

			val third = Integer.parseInt(elements(2), 16)
			addressInBytes(4) = (third >> 8 & 0xff).toByte
			addressInBytes(5) = (third & 0xff).toByte

			addressInBytes.toList
		} else {
			throw new IllegalArgumentException("Can't parse mac address format: " + macAddress)
		}
	}
}
