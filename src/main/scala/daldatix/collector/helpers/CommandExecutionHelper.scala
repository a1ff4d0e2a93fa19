package daldatix.collector.helpers

object CommandExecutionHelper {

  /**
   * Given a Map of key -> set-of-values, calculate all the combinations of key -> value.
   */
  def calculateCombinations(map: Map[String, Set[String]]): Set[Map[String, String]] = {
    map.headOption match {
      case Some((key, values)) => {
        values.flatMap((value) => {
          calculateCombinations(map.tail).map(combination => combination ++ Map(key -> value))
        })
      }
      case None => Set(Map())
    }
  }

}
