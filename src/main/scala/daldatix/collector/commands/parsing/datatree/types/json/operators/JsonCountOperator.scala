package daldatix.collector.commands.parsing.datatree.types.json.operators

import daldatix.collector.commands.parsing.datatree.types.json.JsonChildExtractor

case class JsonCountOperator(childExtractor: JsonChildExtractor, path: String) extends JsonWalkOperator {
  /**
   * Counts distinct matches, since the extractor returns a set; no match gives "0".
   */
  override def eval(node: Any): Set[String] = Set(childExtractor.extract(node, path).size.toString)
}
