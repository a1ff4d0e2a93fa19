/*
 * Compiles the YAML body of an HTTP remote operation into an HttpOperation whose output is the
 * response body as a String. compile parses the DSL, then reads each key in turn, and the first
 * failing step ends the for-comprehension with that step's failure. url and protocol must be
 * present. method falls back to GET, headers to an empty map and body to None.
 */
package daldatix.collector.commands.dsl.remote

import daldatix.collector.GenericFailure
import daldatix.collector.commands.dsl.YamlParser
import daldatix.collector.commands.remote.{HttpOperation, RemoteOperation}
import daldatix.collector.helpers.YamlHelper
import net.jcazevedo.moultingyaml._

import scala.reflect.runtime.universe._
import scala.util.{Failure, Success, Try}

object HttpOperationDslCompiler {
  val OPERATION_NAME = "HTTP"

  private val KEY_URL = "url"
  private val KEY_PROTOCOL = "protocol"
  private val KEY_METHOD = "method"
  private val KEY_HEADERS = "headers"
  private val KEY_BODY = "body"

  private val PROTOCOLS = Set("http", "https")
  private val DEFAULT_METHOD = "GET"
}

/**
 * Compiles an HTTP remote operation, e.g.
 * {{{
 * url: /api/status?user=${credentials.username}
 * protocol: https
 * method: POST              # GET when missing
 * headers:
 *   Accept: application/json
 * body: '{"full": true}'    # no body when missing
 * }}}
 * The URL is the path on the device; it and the headers may hold `${name}` templates.
 */
class HttpOperationDslCompiler(yamlParser: YamlParser) extends RemoteOperationDslCompiler[String] {

  import HttpOperationDslCompiler._

  override def compile(dsl: String): Try[RemoteOperation] = {
    for {
      yaml ← yamlParser.parse(dsl)
      url ← stringValue(yaml, KEY_URL).flatMap(required(KEY_URL))
      // protocol must be one of PROTOCOLS, and the set lookup is case-sensitive, so 'HTTPS' fails
      // as an unknown protocol.
      protocol ← stringValue(yaml, KEY_PROTOCOL).flatMap(required(KEY_PROTOCOL)).flatMap(parseProtocol)
      method ← stringValue(yaml, KEY_METHOD).map(_.getOrElse(DEFAULT_METHOD))
      headers ← parseHeaders(yaml)
      body ← stringValue(yaml, KEY_BODY)
    } yield HttpOperation(url, protocol, method, headers, body)
  }

  /**
   * The response body.
   */
  override def outputType: TypeTag[String] = typeTag[String]

  /**
   * A key whose value is not a YAML string fails rather than being skipped, e.g. 'method: 5'. A
   * missing key gives Success(None), so the caller decides whether that means a default or a
   * failure.
   */
  private def stringValue(yaml: YamlValue, key: String): Try[Option[String]] = YamlHelper.getYamlValue(yaml, key) match {
    case Some(YamlString(value)) ⇒ Success(Some(value))
    case Some(_) ⇒ Failure(GenericFailure(s"HTTP operation '$key' is not a string"))
    case None ⇒ Success(None)
  }

  /**
   * Curried so it can follow stringValue directly in flatMap; it turns None into a failure that
   * names the key.
   */
  private def required(key: String)(value: Option[String]): Try[String] =
    value.map(Success(_)).getOrElse(Failure(GenericFailure(s"HTTP operation '$key' wasn't found")))

  private def parseProtocol(protocol: String): Try[String] =
    if (PROTOCOLS.contains(protocol)) Success(protocol)
    else Failure(GenericFailure(s"Unknown HTTP protocol: $protocol (should be one of ${PROTOCOLS.mkString(", ")})"))

  private def parseHeaders(yaml: YamlValue): Try[Map[String, String]] = YamlHelper.getYamlValue(yaml, KEY_HEADERS) match {
    case Some(YamlObject(fields)) ⇒
      // A non-string name or value throws inside Try, so one bad header fails the whole headers
      // map instead of being dropped.
      Try(fields.map {
        case (YamlString(name), YamlString(value)) ⇒ name -> value
        case (name, value) ⇒ throw GenericFailure(s"HTTP header is not a string to string pair: $name -> $value")
      })
    case Some(_) ⇒ Failure(GenericFailure("HTTP operation headers are not in a key/value format"))
    case None ⇒ Success(Map())
  }
}
