/*
 * Returns the non-empty text of the nodes that an optional XPath selects below a node, or the
 * node's own text when no path is given.
 */
package daldatix.collector.commands.parsing.datatree.types.xml.operators

import daldatix.collector.commands.parsing.datatree.types.xml.{XmlChildExtractor, XmlVtdNode}

case class XmlTextOperator(childExtractor: XmlChildExtractor, xPath: Option[String]) extends XmlWalkOperator {
  override def eval(node: XmlVtdNode): Set[String] = {
    val nodes = xPath match {
      case Some(p) => childExtractor.extract(node, p)
      case None => Set(node)
    }

    // Because the result is a set, equal texts from different nodes collapse into one string.
    nodes flatMap { n: XmlVtdNode => n.text } filter { _.nonEmpty }
  }
}
