package daldatix.collector.commands.parsing.datatree.types.xml

import com.daldatix.cache.Cache
import com.google.common.cache.CacheBuilder
import com.ximpleware.AutoPilot
import daldatix.collector.commands.parsing.datatree.walk.ChildExtractor

import scala.util.control.NonFatal

/**
 * Extracts the elements that an XPath selects, evaluated relative to the node.
 *
 * @param cacheSize how many compiled XPath expressions are kept
 */
class XmlChildExtractor(cacheSize: Int) extends ChildExtractor[XmlVtdNode] {
  // XPath -> an AutoPilot holding the compiled expression; it is rebound to a navigator on each use.
  private val xPathCache = Cache(CacheBuilder.newBuilder().maximumSize(cacheSize).build[String, AutoPilot]())

  override def extract(node: XmlVtdNode, childrenPath: String): Set[XmlVtdNode] = {
    try {
      val autoPilot = xPathCache.getOrElseUpdate(childrenPath, {
        val compiled = new AutoPilot()
        compiled.selectXPath(childrenPath)
        compiled
      })
      // The cloned navigator keeps the node's position, so the XPath is relative to the node.
      val navigator = node.navigator.cloneNav()

      // One compiled expression is shared by every thread, so evaluations take turns.
      autoPilot.synchronized {
        autoPilot.bind(navigator)
        autoPilot.resetXPath()
        // Each match gets a navigator of its own, positioned at the match.
        Iterator.continually(autoPilot.evalXPath()).takeWhile(_ != -1).map(_ => XmlVtdNode(navigator.cloneNav())).toSet
      }
    } catch {
      // Any non-fatal error, such as a malformed XPath, gives an empty set.
      case NonFatal(_) => Set()
    }
  }
}
