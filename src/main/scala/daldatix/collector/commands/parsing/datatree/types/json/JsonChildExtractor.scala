package daldatix.collector.commands.parsing.datatree.types.json

import java.util

import com.jayway.jsonpath.JsonPath
import daldatix.collector.commands.parsing.datatree.walk.ChildExtractor

import scala.util.control.NonFatal
import scala.collection.JavaConverters._

class JsonChildExtractor extends ChildExtractor[Any] {
  override def extract(node: Any, childrenPath: String): Set[Any] = extractAll(node, childrenPath).toSet

  /**
   * Every match, equal values included.
   */
  def extractAll(node: Any, childrenPath: String): Seq[Any] = {
    try {
      JsonPath.read[Any](node, childrenPath) match {
        // A path matching several nodes yields a collection.
        case list: util.Collection[Any] => list.asScala.toList
        case other: Any => List(other)
      }
    } catch {
      // Any non-fatal read error, such as a missing path, gives no match.
      case NonFatal(_) => Nil
    }
  }
}
