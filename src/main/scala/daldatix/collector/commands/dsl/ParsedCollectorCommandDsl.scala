/*
 * Plain data holders for a parsed collector command: its metadata DSL text and ordered steps, each
 * naming a remote operation and a parser with their DSL.
 */
package daldatix.collector.commands.dsl

private[dsl] case class ParsedCollectorCommandDsl(metadataDsl: String, stepsDsl: Seq[StepDsl])

private[dsl] case class StepDsl(remoteOperationName: String, remoteOperationDsl: String, parserName: String, parserDsl: String)
