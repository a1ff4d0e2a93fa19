/*
 * Fixes the generic data-tree walk operator to XmlVtdNode nodes, which the XML text and sum
 * operators evaluate.
 */
package daldatix.collector.commands.parsing.datatree.types.xml.operators

import daldatix.collector.commands.parsing.datatree.types.xml.XmlVtdNode
import daldatix.collector.commands.parsing.datatree.walk.DataTreeWalkOperator

trait XmlWalkOperator extends DataTreeWalkOperator[XmlVtdNode]
