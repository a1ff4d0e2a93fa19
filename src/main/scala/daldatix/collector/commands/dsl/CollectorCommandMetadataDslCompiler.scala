/*
 * Turns a YAML command-description string into a CollectorCommandMetadata. compile parses the
 * YAML, then reads name, description, the optional requires tree and the type, in that order. The
 * Try for-comprehension stops at the first Failure. Only the monitoring type also reads an
 * optional interval and a resource flag, where a newer key takes precedence over an older one.
 * Requirements are built recursively: top-level entries are ANDed, and each entry is a plain
 * equality, a one-operation mapping (eq, neq, exists), or an or/and list of mappings. The private
 * and overloaded helpers match on moultingyaml node shapes and report each mismatch as a
 * GenericFailure.
 */
package daldatix.collector.commands.dsl

import com.daldatix.TryHelper._
import com.typesafe.scalalogging.StrictLogging
import daldatix.collector.commands.CollectorCommandType.CollectorCommandType
import daldatix.collector.commands._
import daldatix.collector.helpers.YamlHelper
import daldatix.collector.GenericFailure
import net.jcazevedo.moultingyaml._

import scala.concurrent.duration.{Duration, FiniteDuration}
import scala.util.{Failure, Success, Try}

/**
 * Holds the YAML keys and keyword spellings that the compiler matches literally and
 * case-sensitively.
 */
object CollectorCommandMetadataDslCompiler {
  private val KEY_NAME = "name"
  private val KEY_DESCRIPTION = "description"
  private val KEY_TAG_REQUIREMENTS = "requires"
  private val KEY_COMMAND_TYPE = "type"
  private val KEY_INTERVAL = "monitoring_interval"
  private val KEY_RESOURCE_COMMAND = "includes_resource_data"
  /**
   * Read only by parseResourceCommand, and only when the newer key is absent or does not parse as
   * a boolean.
   */
  private val OLD_KEY_RESOURCE_COMMAND = "resource_check"

  private val TYPE_INTERROGATION = "interrogation"
  private val TYPE_MONITORING = "monitoring"

  private val EQUALS_REQUIREMENT_KEYWORD = "eq"
  private val EXISTS_REQUIREMENT_KEYWORD = "exists"
  private val NOT_EQUALS_REQUIREMENT_KEYWORD = "neq"

  private val OR_REQUIREMENT_KEYWORD = "or"
  private val AND_REQUIREMENT_KEYWORD = "and"
}

class CollectorCommandMetadataDslCompiler(yamlParser: YamlParser) extends StrictLogging {

  import CollectorCommandMetadataDslCompiler._

  /**
    * Takes a DSL string and returns a compiled [[CollectorCommandMetadata]]
    */
  def compile(dsl: String): Try[CollectorCommandMetadata] = {
    // Because of this order, a document missing both name and type fails with the name error only.
    for {
      yaml ← yamlParser.parse(dsl)
      name ← parseName(yaml)
      description ← parseDescription(yaml)
      tagRequirements ← parseTagsRequirements(yaml)
      commandType ← parseCommandType(yaml)
      // Calls the private five-argument overload, which branches on commandType to decide whether
      // monitoring-only keys are read.
      metadata ← compile(yaml, name, description, tagRequirements, commandType)
    } yield metadata
  }

  private def parseName(yaml: YamlValue): Try[String] = {
    val name = YamlHelper.getYamlValue(yaml, KEY_NAME)
    name match {
      case Some(YamlString(value)) ⇒ Success(value)
      case Some(_) ⇒ Failure(GenericFailure("Name is not a string"))
      case None ⇒ Failure(GenericFailure("Name wasn't found"))
    }
  }

  private def parseDescription(yaml: YamlValue): Try[String] = {
    val description = YamlHelper.getYamlValue(yaml, KEY_DESCRIPTION)

    description match {
      case Some(YamlString(value)) ⇒ Success(value)
      case Some(_) ⇒ Failure(GenericFailure("Description is not a string"))
      case None ⇒ Failure(GenericFailure("Description wasn't found"))
    }
  }

  /**
    * Example:
    * {{{
    * requires:
    *   or:
    *     - vendor: Checkpoint
    *     - and:
    *       - vendor: Palo Alto Networks
    *       - model: panorama
    * }}}
    */
  def parseTagsRequirements(yaml: YamlValue): Try[TagsRequirement] = {
    // Each top-level entry becomes one requirement, and the results are wrapped in a single
    // AndRequirement. For example, `vendor: X` and `model: Y` give
    // AndRequirement(Seq(EqualsRequirement(vendor, X), EqualsRequirement(model, Y))).
    YamlHelper.getYamlValue(yaml, KEY_TAG_REQUIREMENTS) match {
      case Some(YamlObject(tagRequirements)) ⇒
        tagRequirements
          .map((parseTagsRequirementsBlock _).tupled)
          .flattenAttempts
          .map(reqs ⇒ (AndRequirement.apply _) (reqs.toSeq))
      case Some(_) ⇒
        Failure(GenericFailure("Tag requirements are not in a key/value format"))
      case None ⇒
        // tag requirements are not required
        Success(EmptyRequirement)
    }
  }

  private def parseTagsRequirementsBlock(key: YamlValue, value: YamlValue): Try[TagsRequirement] = {
    (key, value) match {
      case (YamlString(k), YamlString(v)) ⇒
        Success(EqualsRequirement(k, v))
      // Scalar booleans and numbers are compared as strings, so `enabled: true` becomes
      // EqualsRequirement("enabled", "true").
      case (YamlString(k), value: YamlBoolean) ⇒
        Success(EqualsRequirement(k, value.boolean.toString))
      case (YamlString(k), value: YamlNumber) ⇒
        Success(EqualsRequirement(k, value.value.toString()))
      // A one-field mapping is read as an operator on tag k. For example, `model: {neq: panorama}`
      // gives NotEqualsRequirement(model, panorama). A mapping with two or more fields falls
      // through to the final failure.
      case (YamlString(k), value: YamlObject) if value.fields.size == 1 ⇒ // operation
        parseTagsRequirements(k, value.fields.head)
      // These two cases are reached only with an array value. A key "or" with a scalar value is
      // matched earlier and becomes an equality on a tag named "or".
      case (YamlString(OR_REQUIREMENT_KEYWORD), YamlArray(reqs)) ⇒
        parseTagsRequirementsArray(reqs, OrRequirement.apply)
      case (YamlString(AND_REQUIREMENT_KEYWORD), YamlArray(reqs)) ⇒
        parseTagsRequirementsArray(reqs, AndRequirement.apply)
      case (yamlKey, yamlValue) ⇒
        Failure(GenericFailure(s"Unknown tag requirement key/value type: $yamlKey -> $yamlValue"))
    }
  }

  private def parseTagsRequirementsArray(reqs: Seq[YamlValue], operation: (Seq[TagsRequirement]) ⇒ TagsRequirement): Try[TagsRequirement] = {
    // Only mapping elements are accepted; any other fails. All fields of one element are ANDed
    // together, and the elements are then combined by `operation`. So `- vendor: X` and
    // `- model: Y` under `or` are alternatives.
    reqs.map { yamlValue: YamlValue ⇒
      yamlValue match {
        case value: YamlObject ⇒
          value.fields
            .map((parseTagsRequirementsBlock _).tupled)
            .flattenAttempts
            .map(tagRequirements ⇒ AndRequirement(tagRequirements.toSeq): TagsRequirement)
        case other ⇒
          Failure(GenericFailure(s"Unknown tag requirement type: $other"))
      }
    }.flattenAttempts
      .map(operation)
  }

  /**
   * The operator name must be a YAML string. Operand scalars are turned into strings before
   * dispatch, so numbers and booleans go through the same path as text.
   */
  private def parseTagsRequirements(key: String, opValue: (YamlValue, YamlValue)): Try[TagsRequirement] = {
    opValue match {
      case (YamlString(op), YamlString(value)) ⇒
        parseOperation(op, key, value)
      case (YamlString(op), value: YamlBoolean) ⇒
        parseOperation(op, key, value.boolean.toString)
      case (YamlString(op), value: YamlNumber) ⇒
        parseOperation(op, key, value.value.toString())
      case (yamlKey, yamlValue) ⇒
        Failure(GenericFailure(s"Unknown tag requirement key/value type: $yamlKey -> $yamlValue"))
    }
  }

  private def parseOperation(op: String, key: String, value: String): Try[TagsRequirement] = {
    op match {
      case EQUALS_REQUIREMENT_KEYWORD ⇒ Success(EqualsRequirement(key, value))
      case NOT_EQUALS_REQUIREMENT_KEYWORD ⇒ Success(NotEqualsRequirement(key, value))
      case EXISTS_REQUIREMENT_KEYWORD ⇒
        // String.toBoolean accepts "true" or "false" in any letter case and throws otherwise. A
        // native YAML `exists: true` arrives here as the string "true".
        Try(value.toBoolean) match {
          case Success(v) ⇒ Success(ExistsRequirement(key, v))
          case Failure(t) ⇒ Failure(GenericFailure(s"Wrong value in Exists operator. Should be true/false. Found: '$value'", Some(t)))
        }
      case _ ⇒ Failure(GenericFailure(s"Tag requirement operation not exists: op: '$op' value: '$value'"))
    }
  }

  /**
   * Only the exact lowercase literals match. A value such as "Monitoring" goes to the unknown-type
   * failure.
   */
  private def parseCommandType(yaml: YamlValue): Try[CollectorCommandType] = {
    YamlHelper.getYamlValue(yaml, KEY_COMMAND_TYPE) match {
      case Some(YamlString(rawType)) ⇒
        rawType match {
          case TYPE_INTERROGATION ⇒ Success(CollectorCommandType.Interrogation)
          case TYPE_MONITORING ⇒ Success(CollectorCommandType.Monitoring)
          case _ ⇒ Failure(GenericFailure("Unknown type: " + rawType))
        }
      case Some(_) ⇒ Failure(GenericFailure("Type is not a string"))
      case None ⇒ Failure(GenericFailure("Type wasn't found"))
    }
  }

  private def compile(yaml: YamlValue, name: String, description: String, tagRequirements: TagsRequirement, commandType: CollectorCommandType): Try[CollectorCommandMetadata] = {
    commandType match {
      // Interrogation commands never look at the interval or resource keys, even when they are
      // present.
      case CollectorCommandType.Interrogation ⇒
        Success(CollectorInterrogationCommandMetadata(name, description, tagRequirements))
      case CollectorCommandType.Monitoring ⇒
        for {
          interval ← parseInterval(yaml)
          resourceCommand ← parseResourceCommand(yaml)
        } yield CollectorMonitoringCommandMetadata(name, description, tagRequirements, interval, resourceCommand)
    }
  }

  /**
   * An absent key gives Success(None). A present key must be a YAML string, so an unquoted number
   * such as `300` hits the "not a 'duration'" failure.
   */
  private def parseInterval(yaml: YamlValue): Try[Option[FiniteDuration]] = {
    YamlHelper.getYamlValue(yaml, KEY_INTERVAL) match {
      case Some(YamlString(rawInterval)) ⇒
        try {
          // Duration(String) parses forms like "5 minutes" into a FiniteDuration. "Inf" parses to
          // an infinite Duration, which collect drops and which is then rejected.
          Some(Duration(rawInterval)).collect { case i: FiniteDuration ⇒ i } match {
            case Some(interval) ⇒ Success(Some(interval))
            case None ⇒ Failure(GenericFailure(s"Monitoring interval isn't finite: $rawInterval"))
          }
        } catch {
          // Duration's string parser throws NumberFormatException on malformed input such as "five
          // minutes", and that exception is turned into a Failure here.
          case e: NumberFormatException ⇒
            Failure(GenericFailure(s"Monitoring interval can't be parsed as number: $rawInterval"))
        }
      case Some(_) ⇒ Failure(GenericFailure("Monitoring interval is not a 'duration'"))
      case None ⇒ Success(None)
    }
  }

  private def parseResourceCommand(yaml: YamlValue): Try[Boolean] = {

    // Accepts a string that reads as "true"/"false" in any case, or a native YAML boolean. A
    // missing key defaults to false.
    def parseResourceCheckKey(check: Option[YamlValue]): Try[Boolean] = {
      check match {
        case Some(YamlString(rawResource)) ⇒
          try {
            Success(rawResource.toBoolean)
          } catch {
            // String.toBoolean throws IllegalArgumentException for any other text, for example
            // "yes".
            case e: IllegalArgumentException ⇒ Failure(GenericFailure(s"Resource command value is not a boolean value (true/false): $rawResource"))
          }
        case Some(value: YamlBoolean) ⇒ Success(value.boolean)
        case Some(_) ⇒ Failure(GenericFailure("Resource command is not a 'boolean'"))
        case None ⇒ Success(false)
      }
    }

    val resourceCommandValue = YamlHelper.getYamlValue(yaml, KEY_RESOURCE_COMMAND)
    // When both keys are present and valid, the new key wins. Otherwise the old key's parse is
    // returned, and it is Success(false) when the old key is also absent.
    val isResourceCommand = parseResourceCheckKey(resourceCommandValue)

    // fall back to the old key when the new one is missing or invalid
    if (isResourceCommand.isSuccess && resourceCommandValue.isDefined) isResourceCommand
    else parseResourceCheckKey(YamlHelper.getYamlValue(yaml, OLD_KEY_RESOURCE_COMMAND))
  }
}
