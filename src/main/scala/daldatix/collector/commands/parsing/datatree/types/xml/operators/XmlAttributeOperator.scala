package daldatix.collector.commands.parsing.datatree.types.xml.operators

import daldatix.collector.commands.parsing.datatree.types.xml.{ XmlChildExtractor, XmlVtdNode }

/**
 * XmlAttributeOperator extracts values of given attribute of XML element(s). XML element is current node if no XPath,
 * otherwise element is determined by XPath.
 *
 * @param childExtractor child extractor implementation
 * @param attributeName name of attribute to be extracted
 * @param xPath optional XPath expression, which is evaluated as relative to current node
 */
case class XmlAttributeOperator(childExtractor: XmlChildExtractor, attributeName: String, xPath: Option[String]) extends XmlWalkOperator {

  override def eval(node: XmlVtdNode): Set[String] = {
    val nodes = xPath.map(childExtractor.extract(node, _)).getOrElse(Set(node))
    // Elements lacking the attribute and empty values are dropped, and equal values from several
    // elements collapse into one, so no match gives an empty set.
    nodes.flatMap(_.attribute(attributeName)).filter(_.nonEmpty)
  }
}
