/*
 * Turns the `_omit` section of a YAML value into a LineOmitter. An array under `_omit` builds one
 * omitter per single-key entry (`_top`, `_bottom` or `_regex`), combines the attempts with
 * flattenAttempts and wraps the result in MuxLineOmitter. An object under `_omit` supports only
 * optional `_top` and `_bottom` counts. Both forms read counts through the compileNumber
 * overloads, which accept YAML integers or numeric strings.
 */
package daldatix.collector.commands.dsl.parsing.datatree

import com.daldatix.TryHelper.{TraversableOfAttemptsHelper, TryExtender}
import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.parsing.datatree.LineOmitterDslCompiler._
import daldatix.collector.commands.parsing.datatree._
import daldatix.collector.helpers.YamlHelper
import net.jcazevedo.moultingyaml.{YamlArray, YamlNumber, YamlObject, YamlString, YamlValue}

import scala.util.{Failure, Success, Try}

/**
 * Supported formats:
 *
 * _omit: [
 *   _regex: '^\s*$'
 * ]
 *
 * _omit:
 *   _top: 10
 *   _bottom: 7
 */
class LineOmitterDslCompiler {
  /**
   * A missing `_omit` key is not an error and yields NoopLineOmitter; a scalar under `_omit`
   * fails.
   */
  def compile(yaml: YamlValue): Try[LineOmitter] =
    YamlHelper.getYamlValue(yaml, KEYWORD_OMIT) match {
      case Some(YamlObject(fields)) => compile(fields)
      case Some(YamlArray(elements)) => compile(elements)
      case Some(_) => Failure(GenericFailure(s"The '$KEYWORD_OMIT' section isn't in a key/value format"))
      case None => Success(NoopLineOmitter)
    }

  private def compile(elements: Seq[YamlValue]): Try[LineOmitter] = {
    def createValidatedRegexOmitter(regex: String): Try[LineOmitter] = {
      // The pattern is compiled only to check it, and the omitter keeps the original string. A
      // pattern such as "(" therefore fails here, with the regex exception kept as the cause.
      Try(regex.r) match {
        case Failure(exception) => Failure(GenericFailure("Not valid regex", Some(exception)))
        case Success(_) => Success(RegexLineOmitter(regex))
      }
    }

    elements.map({
      // Each array element must be a map with exactly one key, so `{_top: 1, _bottom: 2}` as a
      // single element falls through to the catch-all failure.
      case YamlObject(fields) if fields.size == 1 => fields.head match {
        case (YamlString(KEYWORD_TOP), number) => compileNumber(KEYWORD_TOP, number).map(TopLineOmitter)
        case (YamlString(KEYWORD_BOTTOM), number) => compileNumber(KEYWORD_BOTTOM, number).map(BottomLineOmitter)
        case (YamlString(KEYWORD_REGEX), YamlString(regex)) => createValidatedRegexOmitter(regex)
        // An unknown key, or a `_regex` whose value isn't a string, ends up here.
        case (key, value) => Failure(GenericFailure(s"Unknown omitter: ${key.prettyPrint.trim} -> ${value.prettyPrint.trim}"))
      }
      case yamlValue => Failure(GenericFailure(s"Each omitter should be with one key/value. Actual: ${yamlValue.prettyPrint}"))
    }).flattenAttempts.map(MuxLineOmitter)
  }

  private def compile(fields: Map[YamlValue, YamlValue]): Try[LineOmitter] = {
    def toOmitter(topNumber: Option[Int], bottomNumber: Option[Int]): Try[LineOmitter] = {
      val topOmitter = topNumber.map(TopLineOmitter)
      val bottomOmitter = bottomNumber.map(BottomLineOmitter)

      (topOmitter, bottomOmitter) match {
        // When both counts are set, the top omitter comes first in the Mux.
        case (Some(top), Some(bottom)) => Success(MuxLineOmitter(Seq(top, bottom)))
        case (Some(top), None) => Success(top)
        case (None, Some(bottom)) => Success(bottom)
        // An object with neither key fails, so `_regex` is only usable in the array form.
        case (None, None) => Failure(GenericFailure(s"No known line omitters defined in '$KEYWORD_OMIT' section"))
      }
    }

    // `_top` is read before `_bottom`; an invalid `_top` stops the chain before `_bottom` is
    // checked.
    for {
      topNumber <- compileNumber(fields, KEYWORD_TOP)
      bottomNumber <- compileNumber(fields, KEYWORD_BOTTOM)
      omitter <- toOmitter(topNumber, bottomNumber)
    } yield omitter
  }

  private def compileNumber(key: String, value: YamlValue): Try[Int] = value match {
    // isValidInt rejects fractions like 2.5 and values outside Int range, which then hit the last
    // case.
    case YamlNumber(v) if v.isValidInt => Success(v.toInt)
    // "10" gives 10; " 10" throws and fails. Negative values such as "-3" are not rejected here.
    case YamlString(v) => try {
      Success(v.toInt)
    } catch {
      case _: NumberFormatException => Failure(GenericFailure(s"Value of '$key' is a string which doesn't represent an integer"))
    }
    case _ => Failure(GenericFailure(s"Value of '$key' isn't an integer"))
  }

  /**
   * Same number rules as the overload above, but a missing key gives Success(None).
   */
  private def compileNumber(fields: Map[YamlValue, YamlValue], name: String): Try[Option[Int]] = fields.get(YamlString(name)) match {
    case Some(YamlNumber(v)) if v.isValidInt => Success(Some(v.toInt))
    case Some(YamlString(v)) => try {
      Success(Some(v.toInt))
    } catch {
      case _: NumberFormatException => Failure(GenericFailure(s"Value of '$name' is a string which doesn't represent an integer"))
    }
    case Some(_) => Failure(GenericFailure(s"Value of '$name' isn't an integer"))
    case None => Success(None)
  }
}

object LineOmitterDslCompiler {
  private[datatree] val KEYWORD_OMIT = "_omit"
  private[datatree] val KEYWORD_TOP = "_top"
  private[datatree] val KEYWORD_BOTTOM = "_bottom"
  private[datatree] val KEYWORD_REGEX = "_regex"
}
