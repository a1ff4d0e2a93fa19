/*
 * Binds data tree walk operators to untyped Any nodes for JSON data.
 */
package daldatix.collector.commands.parsing.datatree.types.json.operators

import daldatix.collector.commands.parsing.datatree.walk.DataTreeWalkOperator

trait JsonWalkOperator extends DataTreeWalkOperator[Any]
