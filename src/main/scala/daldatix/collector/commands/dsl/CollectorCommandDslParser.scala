/*
 * Splits DSL text into sections at each line that matches a header pattern (META, COMMENTS,
 * REMOTE::name, PARSER::name). Text before the first header is dropped. Exactly one metadata
 * section is required. Each remote section is then paired with the next parser section to form a
 * step, with COMMENTS sections skipped by both checks. Parsing errors come back as a Failure
 * holding a GenericFailure.
 */
package daldatix.collector.commands.dsl

import daldatix.collector.GenericFailure

import scala.util.{Failure, Success, Try}

class CollectorCommandDslParser {

  def parse(dsl: String): Try[ParsedCollectorCommandDsl] = {
    val sections = parseSections(dsl)

    // Steps are parsed only after metadata succeeds, so a metadata error is reported even when the
    // steps are also malformed.
    parseMetadata(sections).flatMap(metadataDsl => {
      parseSteps(sections).map(stepsDsl => new ParsedCollectorCommandDsl(metadataDsl, stepsDsl))
    })
  }

  private def parseSections(dsl: String): Seq[DslSection] = {
    val lines = dsl.split("\n")

    val headerIndices = findHeaders(lines)
    toSections(lines, headerIndices)
  }

  private def findHeaders(lines: Seq[String]): Seq[Int] = {
    def isHeader(line: String): Boolean = {
      // Tests the line against every section type's regex, so any of the four header kinds counts
      // as a header.
      DslSectionType.values.map(v => DslSectionType.valueToDslHeaderTypeVal(v).regex)
        .foldLeft(false)((bool: Boolean, regex) => bool || regex.findFirstIn(line).nonEmpty)
    }

    lines.zipWithIndex.collect{ case (line, index) if isHeader(line) => index }
  }

  private def toSections(lines: Seq[String], headerIndices: Seq[Int]): Seq[DslSection] = {
    // Only called for header lines, so one of the section types always matches
    def sectionType(line: String): DslSectionType.DslSectionType = {
      DslSectionType
        .valueToDslHeaderTypeVal(DslSectionType
          .values
          .filter(v => DslSectionType.valueToDslHeaderTypeVal(v).regex.findFirstIn(line).nonEmpty)
          .head)
    }

    // Each section runs from its header up to the next header (or the end of the input)
    headerIndices.zip(headerIndices.drop(1) :+ lines.size).map { indexTuple =>
      val from = indexTuple._1
      val to = indexTuple._2
      val header = lines(from)
      // Blank lines at the edges of a body are removed by the trim.
      val body = lines.slice(from + 1, to).mkString("\n").trim()

      DslSection(header, body, sectionType(header))
    }
  }

  private def parseMetadata(sections: Seq[DslSection]): Try[String] = {
    val metaSections = sections.filter(_.sectionType == DslSectionType.Metadata)

    if (metaSections.isEmpty) {
      Failure(GenericFailure("No metadata section found"))
    } else if (metaSections.size > 1) {
      Failure(GenericFailure("More than one metadata section was found"))
    } else {
      Success(metaSections.head.body)
    }
  }

  private def parseSteps(sections: Seq[DslSection]): Try[Seq[StepDsl]] = {
    // Uses only the first remote and the first parser. The unmatched cases below reject inputs
    // such as two remotes in a row, or a parser that comes before any remote.
    val remoteIndex = sections.indexWhere(_.sectionType == DslSectionType.Remote)
    val parserIndex = sections.indexWhere(_.sectionType == DslSectionType.Parser)

    if (remoteIndex == -1 && parserIndex == -1) {
      // We seem to have processed all sections
      Success(Seq())
    } else if (parserIndex == -1 || sections.slice(remoteIndex + 1, parserIndex).exists(_.sectionType == DslSectionType.Remote)) {
      Failure(GenericFailure("Found orphan remote operation section"))
    } else if (remoteIndex == -1 || remoteIndex > parserIndex) {
      Failure(GenericFailure("Found orphan parser section"))
    } else {
      val step = parseStep(sections(remoteIndex), sections(parserIndex))
      // Recurses on the sections after the parser, so steps keep their input order.
      parseSteps(sections.slice(parserIndex + 1, sections.size)).map(steps => Seq(step) ++ steps)
    }
  }

  private def parseStep(remoteSection: DslSection, parserSection: DslSection): StepDsl = {
    def parseName(section: DslSection, sectionType: DslSectionType.DslSectionType): String = {
      // Group 1 is the word after "::". The get relies on the header having matched this type's
      // regex.
      sectionType.regex.findFirstMatchIn(section.header).get.group(1)
    }

    StepDsl(
      parseName(remoteSection, DslSectionType.Remote),
      remoteSection.body,
      parseName(parserSection, DslSectionType.Parser),
      parserSection.body
    )
  }
}

private case class DslSection(header: String, body: String, sectionType: DslSectionType.DslSectionType)

private object DslSectionType extends Enumeration {
  import scala.language.implicitConversions
  /**
   * Casts each Enumeration value to Val so its regex can be reached.
   */
  implicit def valueToDslHeaderTypeVal(x: Value): Val = x.asInstanceOf[Val]
  type DslSectionType = Val

  private val HEADER_SIGN = "#!"

  protected case class Val(regex: scala.util.matching.Regex) extends super.Val

  val Metadata: Val = Val(s"(?m)^\\s*$HEADER_SIGN\\s*META".r)
  val Comments: Val = Val(s"(?m)^\\s*$HEADER_SIGN\\s*COMMENTS".r)
  val Remote: Val = Val(s"(?m)^\\s*$HEADER_SIGN\\s*REMOTE::(\\w+)".r)
  val Parser: Val = Val(s"(?m)^\\s*$HEADER_SIGN\\s*PARSER::(\\w+)".r)
}
