package daldatix.collector.commands.parsing.datatree.types.json.operators

import scala.util.Try

case class JsonSumOperator(jsonValueOperator: JsonValueOperator) extends JsonWalkOperator {
  override def eval(node: Any): Set[String] = {
    // Non-numeric values drop out, and equal ones count once: 2, 2, 3 sums to 5.0.
    val doubles: Set[Double] = jsonValueOperator eval node flatMap { s => Try(s.toDouble).toOption }

    // No numbers gives no result rather than zero.
    if (doubles.isEmpty) Set()
    else Set(doubles.foldLeft(0.0)(_ + _).toString)
  }
}
