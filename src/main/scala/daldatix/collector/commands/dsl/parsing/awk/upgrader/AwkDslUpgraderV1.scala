package daldatix.collector.commands.dsl.parsing.awk.upgrader

import java.io.{File, FileInputStream, PrintWriter}

import com.typesafe.scalalogging.StrictLogging
import daldatix.collector.commands.dsl.parsing.awk.upgrader.AwkDslUpgraderV1._
import daldatix.collector.commands.parsing.awk.extension.DaldatixVarsJawkExtension._

import scala.util.Try
import scala.util.control.NonFatal
import scala.util.matching.Regex

/**
 * Handles upgrading AWK code from DSL version 1 to 2.
 */
class AwkDslUpgraderV1 extends StrictLogging {

  /**
   * Upgrades the DSL version of an AWK file or directory of AWK files (recursively) to version 2.
   *
   * @param source          The source AWK file or directory with AWK files to upgrade.
   * @param destination     The destination for the upgraded files. May be the same as the source to upgrade in place.
   * @param allowOverride   If true, and the destination path already exists, the existing files / directories are
   *                        deleted and overridden. Otherwise, the upgrade fails.
   *
   * @throws NullPointerException if any parameter is null
   *
   * @return A boolean representing whether or not the upgrade succeeded.
   *         If part of the upgrade succeeds while the other fails, true will be returned.
   */
  def upgrade(source: File, destination: File, allowOverride: Boolean): Boolean = {
    source match {

      // If destination is not a file or a directory, then we don't need to bother with overriding it.
      case _ if !destination.isFile && !(destination.isDirectory && source.isFile) => safelyUpgrade(source, destination, allowOverride)

      // If override is allowed, delete the destination file unless it is the source (in place), and perform the upgrade safely.
      case _ if allowOverride =>
        // This branch is reached only when the destination is a file, or is a directory while the
        // source is a file.
        if (destination.getCanonicalFile == source.getCanonicalFile || destination.delete()) {
          safelyUpgrade(source, destination, allowOverride)
        } else {
          logger.error(s"Failed to delete file / directory: $destination")
          false
        }

      // If override is not allowed and the destination file exists, fail the upgrade.
      case _ =>
        logger.error(s"File/directory already exists and override is not allowed: $destination")
        false
    }
  }

  /**
   * Replaces the DSL version 1 construct in an AWK command with it's DSL version 2 equivalent.
   *
   * For example:
   * ${temp.x_1}   =>   <KEYWORD_TEMP>("x_1")
   *
   * @param dsl The DSL version 1 AWK code (single command)
   *
   * @throws NullPointerException if [[dsl]] is null
   *
   * @return The DSL version 2 of the same command.
   */
  def upgradeCommand(dsl: String): String = {

    val withLegalVariables = ILLEGAL_VARIABLE_NAME_REGEX.replaceAllIn(dsl, m => m match {
      case ILLEGAL_VARIABLE_NAME_REGEX(prefix, variableName, suffixes@_*) =>
        val suffix = suffixes.mkString("")
        // Replace the variable name with itself + "_new"
        s"$prefix${variableName}_new$suffix"
    })

    // Renaming runs first so that keywords written by the call replacement below are not renamed
    // to "_new".
    CALL_VARIABLE_REGEX.replaceAllIn(withLegalVariables, m => m match {
      case CALL_VARIABLE_REGEX(openQuotes, oldKeyword, rawVariableName, closeQuotes) =>
        // The lookup cannot miss, because the keyword group of the regex is built from this map's
        // keys.
        val newKeyword = KEYWORD_OLD_TO_NEW(oldKeyword)
        val variableName = rawVariableName match {
          // "${temp}" has no name, so it becomes an empty call with no argument.
          case v if v.isEmpty => ""
          case v => s""""$v""""
        }
        val replacement = s"$newKeyword($variableName)"
        (openQuotes, closeQuotes) match {
          // Quotes are dropped only when both sides were quoted: "${temp.x_1}" becomes
          // KEYWORD_TEMP("x_1") with no surrounding quotes. A lone quote on one side is kept.
          case (o, c) if o.nonEmpty && c.nonEmpty => replacement
          case _ => s"$openQuotes$replacement$closeQuotes"
        }
    })
  }

  /**
   * Same as [[upgrade()]], but doesn't check whether the destination already exists.
   */
  private def safelyUpgrade(source: File, destination: File, allowOverride: Boolean): Boolean = source match {
    case file if file.isDirectory =>

      // We can safely assume that destination is either non-existent or a directory, so just create the directory.
      val destinationExisted: Boolean = destination.exists()
      destination.mkdirs()

      // The recursive call comes before "||" so that every child is still upgraded after the first
      // success.
      val upgradedScript = file.listFiles.foldLeft(false) { (upgraded, child) =>
        // Each child goes back through upgrade, so the override check applies to every nested
        // path.
        upgrade(child, destination.toPath.resolve(child.getName).toFile, allowOverride) || upgraded
      }

      // If we failed in upgrading any script in the directory, and we created the directory, delete it.
      if (!destinationExisted && !upgradedScript) {
        destination.delete()
      }

      upgradedScript
    // Only ".ind" files are upgraded; any other file counts as not upgraded and is not copied.
    case file if file.getName.endsWith(".ind") => upgradeScript(file, destination)
    case _ => false
  }

  /**
   * Upgrades the DSL version of a single Script written in AWK to the new DSL version (Version 2).
   *
   * @param source       The source AWK script file.
   * @param destination  Destination of upgraded script (may be identical to source file).
   *
   * @return A boolean representing whether or not the script was successfully upgraded.
   */
  private def upgradeScript(source: File, destination: File): Boolean = {
    logger.info(s"Replacing ${source.getPath}")

    var input: FileInputStream = null
    var printer: PrintWriter = null

    try {
      input = new FileInputStream(source)
      // The whole source is read before the writer opens the destination, so upgrading in place
      // does not truncate the input first.
      val text = scala.io.Source.fromInputStream(input).mkString

      val newText = upgradeCommand(text)

      printer = new PrintWriter(destination, "utf-8")
      printer.print(newText)

      true
    } catch {
      case NonFatal(e) =>
        logger.error(s"Failed to replace AWK code in '${source.getPath}'", e)
        false
    } finally {
      if (input != null) Try(input.close())
      if (printer != null) Try(printer.close())
    }
  }
}

object AwkDslUpgraderV1 {

  /**
   * Lookup table to convert DSL V1 keywords to DSL V2 keywords.
   */
  private val KEYWORD_OLD_TO_NEW: Map[String, String] = Map(
    "temp" -> KEYWORD_TEMP,
    "double" -> KEYWORD_DOUBLE,
    "dynamic" -> KEYWORD_DYNAMIC,
    "complex" -> KEYWORD_COMPLEX,
    "tag" -> KEYWORD_TAG
  )

  /**
   * Regex that matches the lines where a DSL version 2 keyword is used as a variable name.
   */
  private val ILLEGAL_VARIABLE_NAME_REGEX: Regex = {
    val newKeywordRegexPart = s"(${KEYWORD_OLD_TO_NEW.values.mkString("|")})"
    s"(?m)^([\\/ \\:\\(\\,\\/\\!\\[]*)$newKeywordRegexPart((?:[ \\/\\,\\)\\!\\:\\]\\[]*|\\[[\\w${'"'}]*\\])+)$$".r
  }

  /**
   * Regex that finds variable calls in DSL version 1. For example:
   * "${temp.x_1}"
   */
  private val CALL_VARIABLE_REGEX: Regex = {
    val oldKeywordRegexPart = s"(${KEYWORD_OLD_TO_NEW.keySet.mkString("|")})"
    // The quotes on each side are optional captures. The lazy name group stops at the first "}":
    // "${tag.a}" gives empty quotes, tag and a.
    s"""(\\"?)\\$$\\{$oldKeywordRegexPart\\.?(.*?)\\}(\\"?)""".r
  }
}
