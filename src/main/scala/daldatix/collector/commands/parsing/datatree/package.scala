/*
 * Rows map row keys to strings; row sets hold distinct rows.
 */
package daldatix.collector.commands.parsing

package object datatree {

  type Row = Map[RowKey, String]
  type RowSet = Set[Row]
}
