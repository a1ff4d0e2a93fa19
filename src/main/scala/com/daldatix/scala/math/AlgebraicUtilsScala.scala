package com.daldatix.scala.math

object AlgebraicUtilsScala {
	def Kilo(kilo: Long = 1024L) = kilo

	def Mega(kilo: Long = 1024L) = Kilo(kilo) * Kilo(kilo)

	def Giga(kilo: Long = 1024L) = Kilo(kilo) * Kilo(kilo) * Kilo(kilo)

	def Tera(kilo: Long = 1024L) = Kilo(kilo) * Kilo(kilo) * Kilo(kilo) * Kilo(kilo)

	def toKilo(num: Long, kilo: Long = 1024L) = (num / Kilo(kilo)).toDouble

	def toMega(num: Long, kilo: Long = 1024L) = (num / Mega(kilo)).toDouble

	def toGiga(num: Long, kilo: Long = 1024L) = (num / Giga(kilo)).toDouble

	def toTera(num: Long, kilo: Long = 1024L) = (num / Tera(kilo)).toDouble
}
