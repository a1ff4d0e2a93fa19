package daldatix.collector.commands.parsing.datatree.types.xml.operators

import daldatix.collector.commands.parsing.datatree.types.xml.XmlVtdNode

import scala.util.Try

case class XmlSumOperator(xmlTextOperator: XmlTextOperator) extends XmlWalkOperator {
  override def eval(node: XmlVtdNode): Set[String] = {
    // Sets collapse equal values, so repeats count once; text that isn't numeric is skipped.
    val doubles = xmlTextOperator.eval(node).flatMap(s => Try(s.toDouble).toOption)
    if (doubles.isEmpty) Set[String]()
    else Set(doubles.foldLeft(0.0)(_ + _).toString)
  }
}
