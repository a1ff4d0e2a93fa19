/*
 * Compiles the YAML body of an SNMP remote operation into a scalar or a table operation whose
 * output is an SnmpResponse. compile parses the DSL, requires oid, then reads output and type, and
 * only a table goes on to read columns. output falls back to value mode and type to scalar.
 */
package daldatix.collector.commands.dsl.remote

import daldatix.collector.GenericFailure
import daldatix.collector.clients.snmp.SnmpResponse
import daldatix.collector.commands.dsl.YamlParser
import daldatix.collector.commands.remote._
import daldatix.collector.helpers.YamlHelper
import net.jcazevedo.moultingyaml._

import scala.reflect.runtime.universe._
import scala.util.{Failure, Success, Try}

object SnmpOperationDslCompiler {
  val OPERATION_NAME = "SNMP"

  private val KEY_OID = "oid"
  private val KEY_TYPE = "type"
  private val KEY_COLUMNS = "columns"
  private val KEY_OUTPUT = "output"

  private val TYPE_SCALAR = "scalar"
  private val TYPE_TABLE = "table"

  /**
   * Maps each accepted output string to its mode. Any other string fails in parseOutputMode, whose
   * message lists these keys.
   */
  private val OUTPUT_MODES: Map[String, SnmpOutputMode] = Map("value" -> SnmpValueMode, "csv" -> SnmpCsvMode)
}

/**
 * Compiles an SNMP remote operation, e.g.
 * {{{
 * oid: 1.3.6.1.2.1.2.2
 * type: table        # scalar when missing
 * columns: [2, 10]   # tables only; every column when missing
 * output: csv        # value when missing
 * }}}
 */
class SnmpOperationDslCompiler(yamlParser: YamlParser) extends RemoteOperationDslCompiler[SnmpResponse] {

  import SnmpOperationDslCompiler._

  override def compile(dsl: String): Try[RemoteOperation] = {
    for {
      yaml ← yamlParser.parse(dsl)
      // A missing oid fails here, before output or type are checked.
      oid ← stringValue(yaml, KEY_OID).flatMap(_.map(Success(_)).getOrElse(Failure(GenericFailure("SNMP operation 'oid' wasn't found"))))
      outputMode ← stringValue(yaml, KEY_OUTPUT).flatMap(parseOutputMode)
      operationType ← stringValue(yaml, KEY_TYPE).map(_.getOrElse(TYPE_SCALAR))
      // Type names must match exactly, so 'Table' fails as an unknown type. columns is read only
      // for a table; columns on a scalar operation is ignored.
      operation ← operationType match {
        case TYPE_SCALAR ⇒ Success(SnmpScalarOperation(oid, outputMode))
        case TYPE_TABLE ⇒ parseColumns(yaml).map(columns ⇒ SnmpTableOperation(oid, columns, outputMode))
        case other ⇒ Failure(GenericFailure(s"Unknown SNMP operation type: $other (should be $TYPE_SCALAR or $TYPE_TABLE)"))
      }
    } yield operation
  }

  override def outputType: TypeTag[SnmpResponse] = typeTag[SnmpResponse]

  private def stringValue(yaml: YamlValue, key: String): Try[Option[String]] = YamlHelper.getYamlValue(yaml, key) match {
    case Some(YamlString(value)) ⇒ Success(Some(value))
    case Some(_) ⇒ Failure(GenericFailure(s"SNMP operation '$key' is not a string"))
    case None ⇒ Success(None)
  }

  private def parseOutputMode(mode: Option[String]): Try[SnmpOutputMode] = mode match {
    case None ⇒ Success(SnmpValueMode)
    case Some(m) ⇒ OUTPUT_MODES.get(m).map(Success(_))
      .getOrElse(Failure(GenericFailure(s"Unknown SNMP output mode: $m (should be one of ${OUTPUT_MODES.keys.mkString(", ")})")))
  }

  private def parseColumns(yaml: YamlValue): Try[Array[Int]] = YamlHelper.getYamlValue(yaml, KEY_COLUMNS) match {
    // Every element must be a YAML number that fits an Int. [2, 10] gives Array(2, 10), while [2,
    // 'x'] or [2.5] fails as a whole, since 2.5 is not a valid Int. A missing key gives an empty
    // array.
    case Some(YamlArray(columns)) if columns.forall { case YamlNumber(n) ⇒ n.isValidInt; case _ ⇒ false } ⇒
      Success(columns.collect { case YamlNumber(n) ⇒ n.toInt }.toArray)
    case Some(value) ⇒ Failure(GenericFailure(s"SNMP table columns are not a list of column numbers: $value"))
    case None ⇒ Success(Array())
  }
}
