/*
 * Produces random IDs asynchronously: SecureRandomIdGenerator fills a byteSize-length array from
 * one shared, lazily created SecureRandom inside a Future, then hex-encodes it with Codecs.
 */
package com.daldatix.random

import java.security.SecureRandom

import com.daldatix.Codecs
import com.daldatix.random.SecureRandomIdGenerator._

import scala.concurrent.{ExecutionContext, Future}

/**
 * A service that generates random ID.
 */
trait IdGenerator {
	def generate: Future[String]
}

class SecureRandomIdGenerator(byteSize: Int = 128)(implicit ec: ExecutionContext) extends IdGenerator {
	override def generate: Future[String] = {
		val bytes = new Array[Byte](byteSize)
		// The array is hex-encoded only after nextBytes has filled it.
		Future(random.nextBytes(bytes))
			.map(_ => Codecs.toHexString(bytes))
	}
}

object SecureRandomIdGenerator {
	lazy val random = new SecureRandom()
}
