package daldatix.collector.commands.parsing.datatree.types.json.operators

import daldatix.collector.commands.parsing.datatree.types.json.JsonChildExtractor

case class JsonCountOperator(childExtractor: JsonChildExtractor, path: String) extends JsonWalkOperator {
  /**
   * Counts every match, equal values included; no match gives "0".
   */
  override def eval(node: Any): Set[String] = Set(childExtractor.extractAll(node, path).size.toString)
}
