/*
 * Turns a node, or the children its path selects through the extractor, into a set of strings,
 * keeping only scalar values; equal strings collapse into one entry.
 */
package daldatix.collector.commands.parsing.datatree.types.json.operators

import java.util

import daldatix.collector.commands.parsing.datatree.types.json.JsonChildExtractor

case class JsonValueOperator(childExtractor: JsonChildExtractor, path: Option[String]) extends JsonWalkOperator {
  override def eval(node: Any): Set[String] = {
    (path match {
      case Some(x) => childExtractor.extract(node, x)
      // Without a path, the node itself is the value.
      case None => Set(node)
    }) filterNot {
      // Nulls, collections and maps are dropped before mapping, so toString runs only on non-null
      // scalars.
      case null => true
      case x: util.Collection[Any] => true
      case x: util.Map[Any, Any] => true
      case _ => false
    } map { _.toString }
  }
}
