package daldatix.collector.commands.parsing.datatree.types.json

import java.util

import com.jayway.jsonpath.JsonPath
import daldatix.collector.commands.parsing.datatree.walk.ChildExtractor

import scala.util.control.NonFatal
import scala.collection.JavaConverters._

class JsonChildExtractor extends ChildExtractor[Any] {
  override def extract(node: Any, childrenPath: String): Set[Any] = {
    try {
      JsonPath.read(node, childrenPath).asInstanceOf[Any] match {
        // A path matching several nodes yields a collection; as a set, duplicate values merge.
        case list: util.Collection[Any] => list.asScala.toSet
        case other: Any => Set(other)
      }
    } catch {
      // Any non-fatal read error, such as a missing path, gives an empty set.
      case NonFatal(_) => Set()
    }
  }
}
