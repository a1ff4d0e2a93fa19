/*
 * Scales counts between powers of a base that defaults to 1024; pass 1000 for decimal units.
 */
package com.daldatix.scala.math

object AlgebraicUtilsScala {
	def Kilo(kilo: Long = 1024L) = kilo

	def Mega(kilo: Long = 1024L) = Kilo(kilo) * Kilo(kilo)

	def Giga(kilo: Long = 1024L) = Kilo(kilo) * Kilo(kilo) * Kilo(kilo)

	def Tera(kilo: Long = 1024L) = Kilo(kilo) * Kilo(kilo) * Kilo(kilo) * Kilo(kilo)

	def toKilo(num: Long, kilo: Long = 1024L) = num.toDouble / Kilo(kilo)

	/**
	 * Divides as Double so fractions survive, e.g. toMega(1572864) gives 1.5.
	 */
	def toMega(num: Long, kilo: Long = 1024L) = num.toDouble / Mega(kilo)

	def toGiga(num: Long, kilo: Long = 1024L) = num.toDouble / Giga(kilo)

	def toTera(num: Long, kilo: Long = 1024L) = num.toDouble / Tera(kilo)
}
