package daldatix.collector.commands.parsing.datatree.types.xml.operators

import daldatix.collector.commands.parsing.datatree.types.xml.{ XmlChildExtractor, XmlVtdNode }

/**
 * XmlCountOperator returns number of element determined by given XPath expression.
 *
 * @param childExtractor child extractor implementation
 * @param xPath XPath expression, which is evaluated as relative to current node
 */
case class XmlCountOperator(childExtractor: XmlChildExtractor, xPath: String) extends XmlWalkOperator {

  /**
   * Always returns exactly one value: no match gives "0" rather than an empty set, and three
   * matches give "3".
   */
  override def eval(node: XmlVtdNode): Set[String] = Set(childExtractor.extract(node, xPath).size.toString)
}
