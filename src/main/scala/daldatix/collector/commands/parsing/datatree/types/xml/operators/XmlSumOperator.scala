package daldatix.collector.commands.parsing.datatree.types.xml.operators

import daldatix.collector.commands.parsing.datatree.types.xml.XmlVtdNode

import scala.util.Try

case class XmlSumOperator(xmlTextOperator: XmlTextOperator) extends XmlWalkOperator {
  override def eval(node: XmlVtdNode): Set[String] = {
    // The text of each matched element counts, equal ones included; text that isn't numeric is skipped.
    val nodes = xmlTextOperator.xPath.fold(Set(node))(xmlTextOperator.childExtractor.extract(node, _))
    val doubles = nodes.toSeq.flatMap(_.text).flatMap(s => Try(s.toDouble).toOption)
    if (doubles.isEmpty) Set[String]()
    else Set(doubles.foldLeft(0.0)(_ + _).toString)
  }
}
