package daldatix.collector.commands.parsing.datatree.types.json.operators

import scala.util.Try

case class JsonSumOperator(jsonValueOperator: JsonValueOperator) extends JsonWalkOperator {
  override def eval(node: Any): Set[String] = {
    // Non-numeric values drop out, and equal ones each count: 2, 2, 3 sums to 7.0.
    val values = jsonValueOperator.path.fold(Seq(node))(jsonValueOperator.childExtractor.extractAll(node, _))
    val doubles: Seq[Double] = values flatMap { v => Try(v.toString.toDouble).toOption }

    // No numbers gives no result rather than zero.
    if (doubles.isEmpty) Set()
    else Set(doubles.foldLeft(0.0)(_ + _).toString)
  }
}
