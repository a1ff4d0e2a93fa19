/*
 * Turns a raw input into tags and dynamic variables. The raw value is first parsed into a tree
 * node. If a definition is present, the tree is walked into rows, the rows are transformed, and
 * their tag columns are collected. Dynamic variables are then parsed from the same root node. Each
 * stage returns a Try, so the first failure stops the chain, and a run that yields neither tags
 * nor variables also fails.
 */
package daldatix.collector.commands.parsing.datatree

import daldatix.collector.commands.dsl.parsing.datatree.core.DataTreeInterrogationDefinition
import daldatix.collector.commands.parsing.datatree.walk.NodeContext
import daldatix.collector.commands.parsing.{ InterrogationParser, InterrogationParserResult }
import daldatix.collector.GenericFailure

import scala.util.{ Failure, Success, Try }

/**
 * An InterrogationParser which does the following:
 * It first parses raw node into a node and then walks the parsed tree renders sets of rows, and then transform selected rows.
 * Finally, it parses dynamic variables.
 */
class DataTreeInterrogationParser[Raw, Node](nodeParser: NodeParser[Raw, Node],
  rowsParser: RowsParser[Node],
  definition: Option[DataTreeInterrogationDefinition[Node]],
  dynamicVariablesParser: DataTreeDynamicVariablesParser[Node]) extends InterrogationParser[Raw] {

  override def parse(rawNode: Raw, time: Long, dynamicVariables: Map[String, String]): Try[InterrogationParserResult] = {
    for {
      rootNode <- nodeParser.parse(rawNode)
      interrogationResult <- parseTree(rootNode, time, dynamicVariables)
    } yield interrogationResult
  }

  override def parsedVariablesKeys: Set[String] = dynamicVariablesParser.parsedVariablesKeys

  private def parseTree(rootNode: Node, time: Long, dynamicVariables: Map[String, String]): Try[InterrogationParserResult] = {
    def toInterrogationResult(tags: Map[String, String], vars: Map[String, Set[String]]): Try[InterrogationParserResult] = {
      // The result succeeds if either map has content, so a run with no tags but one parsed
      // variable still succeeds.
      if (tags.isEmpty && vars.isEmpty) Failure(GenericFailure(s"No tags nor dynamic variables were parsed from the tree: $rootNode"))
      else Success(InterrogationParserResult(tags, vars))
    }

    val failureOrTags = definition match {
      case Some(d) =>
        rowsParser.parse(rootNode, NodeContext(d.walkMap, Map()), d.transformationMap, dynamicVariables, time)
          .flatMap(rows => collectTags(rows, rootNode))

      // Without a definition, the tree is not walked, and success then depends only on the dynamic
      // variables parser.
      case None => Success(Map[String, String]())
    }

    for {
      tags <- failureOrTags
      vars <- dynamicVariablesParser.parse(rootNode, time, dynamicVariables)
      result <- toInterrogationResult(tags, vars)
    } yield result

  }

  private def collectTags(rows: RowSet, rootNode: Node): Try[Map[String, String]] = {
    // Each row keeps only its TagKey entries, renamed to plain tag names, and rows with no tags
    // are dropped.
    val tagsSets = rows.map(row => row.collect {
      case (TagKey(tagName), value) => tagName -> value
    }).filter(_.nonEmpty)

    // Exactly one row may carry tags. For example, two rows each holding a TagKey entry fail, and
    // zero such rows fail too.
    if (tagsSets.size > 1) Failure(GenericFailure(s"More than one row containing tags. Rows: $rows, tree: $rootNode"))
    else if (tagsSets.isEmpty) Failure(GenericFailure(s"No rows containing tags were found. Rows: $rows, tree: $rootNode"))
    else Success(tagsSets.headOption.getOrElse(Map()))
  }

}
