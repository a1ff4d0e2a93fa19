package daldatix.collector.commands.parsing.datatree.types.xml.operators

import daldatix.collector.commands.parsing.datatree.types.xml.{ XmlChildExtractor, XmlVtdNode }

/**
 * XmlNameOperator returns tag name of XML element(s). XML element is current node if no XPath,
 * otherwise element is determined by XPath.
 *
 * @param childExtractor child extractor implementation
 * @param xPath optional XPath expression, which is evaluated as relative to current node
 */
case class XmlNameOperator(childExtractor: XmlChildExtractor, xPath: Option[String]) extends XmlWalkOperator {

  override def eval(node: XmlVtdNode): Set[String] = {
    val nodes = xPath.map(childExtractor.extract(node, _)).getOrElse(Set(node))
    // Elements sharing a tag name yield one entry. Unlike attribute values, names are not filtered
    // for emptiness, and no match gives an empty set.
    nodes.map(_.name)
  }
}
