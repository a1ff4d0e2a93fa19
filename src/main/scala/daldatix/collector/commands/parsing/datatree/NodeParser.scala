/*
 * Parses a raw value into a tree node; the no-op parser returns its input unchanged.
 */
package daldatix.collector.commands.parsing.datatree

import scala.reflect.runtime.universe._
import scala.util.Try

/**
 * A parser for trees.
 */
trait NodeParser[Raw, Node] {

  def parse(rawNode: Raw): Try[Node]
}

class NoopNodeParser[A: TypeTag] extends NodeParser[A, A] {

  override def parse(rawNode: A): Try[A] = Try(rawNode)
}
