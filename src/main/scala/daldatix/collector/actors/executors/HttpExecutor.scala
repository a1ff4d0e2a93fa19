/*
 * Runs HTTP commands against one device as an actor. It limits how many run at once by counting
 * credits as a parameter of its receive state. For each request it asks the credentials manager
 * for the device's credentials and builds one HTTP request per credential from the operation's
 * URL, headers, method and body templates. It then sends those requests one after another until
 * one succeeds. Every reply goes to the original sender, and each finished request sends
 * CreditReleased to the actor itself to return its credit.
 */
package daldatix.collector.actors.executors

import java.util.UUID

import akka.actor.{ActorRef, Props}
import akka.http.scaladsl.model.HttpHeader.ParsingResult
import akka.http.scaladsl.model.StatusCodes.{ClientError, ServerError}
import akka.http.scaladsl.model.headers.{Authorization, BasicHttpCredentials}
import akka.http.scaladsl.model.{HttpRequest, _}
import akka.pattern.ask
import akka.stream.ActorMaterializer
import akka.util.{ByteString, Timeout}
import com.daldatix.TryHelper._
import com.daldatix.collector.clients.{ApiKey, HttpBasicAuthentication, HttpCredentials}
import com.daldatix.device.ConnectionType.HttpConnectionType
import com.daldatix.device.DeviceInfo
import com.daldatix.instrument.InstrumentedActor
import com.daldatix.instrument.measures.MetricMeasurer
import com.daldatix.utils.actors.UnhandledMessageListener
import daldatix.collector._
import daldatix.collector.actors.CommandProcessing.OperationRequest
import daldatix.collector.actors.executors.HttpExecutor.{CreditReleased, HttpRequestWithCredentials}
import daldatix.collector.actors.messages.{CommandExecutorResponse, OperationFailResponse, OperationSuccessResponse}
import daldatix.collector.clients.CredentialsManager.{CredentialsList, GetHttpCredentials, UpdateSuccessfulCredentials}
import daldatix.collector.clients.{HttpClientHandler, HttpConfiguration}
import daldatix.collector.commands.GlobalVariablesNames._
import daldatix.collector.commands.remote.HttpOperation
import daldatix.collector.helpers.StringHelper

import scala.collection.immutable
import scala.concurrent.{ExecutionContext, Future}
import scala.concurrent.duration._
import scala.util.{Failure, Success, Try}

/**
 * An executor for issuing HTTP based commands.
 */
class HttpExecutor(device: DeviceInfo,
                   credentialsManager: ActorRef,
                   httpConfiguration: HttpConfiguration,
                   connectionType: HttpConnectionType,
                   client: ActorRef, //this arg is not used
                   port: Int)(
                    implicit val metricMeasurer: MetricMeasurer,
                    materializer: ActorMaterializer) extends InstrumentedActor with UnhandledMessageListener with HttpClientHandler {

  /**
   * Future callbacks below run on the actor's dispatcher; the 1-second timeout applies to asks
   * such as the UpdateSuccessfulCredentials call.
   */
  implicit val ec: ExecutionContext = context.dispatcher
  implicit val system = context.system
  implicit val timeout = Timeout(1.second)

  /**
   * The actor starts with concurrencyLevel credits; each OperationRequest takes one and
   * CreditReleased returns one.
   */
  override def receive: Receive = execute(httpConfiguration.concurrencyLevel, httpConfiguration.lowCreditThreshold)

  /**
   * Credits live only in this parameter, so every change goes through context.become with a new
   * execute state rather than a mutable field.
   */
  def execute(credits: Int, lowCreditThreshold: Int): Receive = {

    case request @ OperationRequest(commandName, operation: HttpOperation, vars, tags) if credits > 0 =>
      // A request holds one credit until it is answered.
      context.become(execute(credits - 1, lowCreditThreshold))

      // Tries the requests one by one until one of them succeeds
      def processRequests(requests: List[HttpRequestWithCredentials]): Future[CommandExecutorResponse] = {
        // Only called with a non-empty list, because the Success(Nil) case below answers before
        // any request is sent.
        requests match {
          case requestWithCred :: reqs =>
            val response: Future[CommandExecutorResponse] = sendRequest(requestWithCred.request).flatMap { httpResponse =>
              processResponse(httpResponse, commandName, vars).flatMap(response => response match {
                // A failed attempt moves on to the next credential; only the failure of the last
                // credential is returned to the caller.
                case failResponse: OperationFailResponse[_] =>
                  if (reqs.nonEmpty) {
                    log.warning(s"Fail, command: $commandName, request: ${requestWithCred.request.uri}, reason: ${httpResponse.status.reason()}, response: $failResponse , continuing with rest of requests")
                    processRequests(reqs)
                  } else {
                    log.error(s"Final Fail, command: $commandName, request: ${requestWithCred.request.uri}, reason: ${httpResponse.status.reason()}, response: $failResponse , That was the final request")
                    Future {
                      failResponse
                    }
                  }
                // Tells the credentials manager which credential worked for this device and
                // connection type; the ask's result is not awaited.
                case r: OperationSuccessResponse[_] =>
                  requestWithCred.credentials.foreach(cred => credentialsManager ? UpdateSuccessfulCredentials(device.ipAddress, connectionType, cred))
                  Future {
                    r
                  }
                // Responses other than success or failure are passed through unchanged.
                case r => {
                  log.warning(s"Unexpected response got $r")
                  Future {
                    r
                  }
                }
              })
            }
            // The recover wraps this request and the later retries chained from it. An exception
            // from sending or reading the response becomes a GenericFailure, and any credentials
            // after it are not tried.
            response.recover {
              case e: Exception =>
                val message = s"Failed executing command: $commandName, request: ${requestWithCred.request.uri}"
                log.error(message, e)
                OperationFailResponse(commandName, GenericFailure(message, Some(e)), Map.empty)
            }
        }
      }

      // sender() is valid only while this message is handled, so it is captured before the futures
      // below complete.
      val originalSender = sender
      log.info(s"Got request from ${sender().path.name}")
      val requestsAttempt = createRequestsByCredentials(commandName, operation, vars, tags)
      // If the credentials lookup future itself fails, the credit is still returned so the
      // capacity does not shrink.
      requestsAttempt.failed.foreach(_ => self ! CreditReleased)
      for (requests <- requestsAttempt) {
        requests match {
          case Failure(failure) =>
            log.warning(s"Fail to execute with credentials from ${originalSender.path.name}, command: $commandName, operation: $operation, vars: $vars, tags:$tags")
            originalSender ! OperationFailResponse(commandName, AuthenticationFailure(connectionType, failure), vars)
            self ! CreditReleased
          // An empty list also covers a credentials-manager reply that was not a CredentialsList
          // (see createRequestsByCredentials).
          case Success(Nil) =>
            log.warning(s"Got Empty credentials from ${originalSender.path.name}, command: $commandName, operation: $operation, vars: $vars, tags:$tags")
            originalSender ! OperationFailResponse(commandName, CredentialsNotFoundFailure(connectionType), vars)
            self ! CreditReleased
          case Success(httpRequests) =>
            log.info(s"Received request from: ${originalSender.path.name} replying to self. request: $request ")
            for (r <- processRequests(httpRequests)) {
              log.info(s"sending response to $originalSender , response: $r")
              originalSender ! r
              self ! CreditReleased
            }
        }
      }

    // With no credits left, the request is re-sent to self after one second with the original
    // sender kept as sender. A later reply still reaches the caller, and the request keeps
    // retrying until a credit is free.
    case req: OperationRequest if credits == 0 =>
      log.warning(s"HTTP commands concurrency level maximum reached. New commands are rejected for now ${req}")
      context.system.scheduler.scheduleOnce(1.second, self, req)(ec, sender)

    // Returns the credit taken when a request was accepted.
    case CreditReleased => context.become(execute(credits + 1, lowCreditThreshold))

    case OperationRequest if credits < 0 =>
      log.warning(s"HTTP commands concurrency level surpassed. Command ignored (${OperationRequest})")
  }

  private def createRequestsByCredentials(commandName: String, httpOperation: HttpOperation, dynamicVariables: Map[String, String], tags: Map[String, String]): Future[Try[List[HttpRequestWithCredentials]]] = {
    // A local 2-second timeout shadows the class-wide 1-second one for the credentials lookup
    // only.
    implicit val timeout = Timeout(2.seconds)

    val credentialsFuture = credentialsManager ? GetHttpCredentials(device.ipAddress)

    credentialsFuture.map {
      case CredentialsList(credentials: List[HttpCredentials]) =>
        val reqsAttempts = credentials.map {
          case apiKey: ApiKey =>
            // Later maps win on duplicate keys. A tag overrides a dynamic variable with the same
            // name, and the credentials key overrides both.
            val updatedVars = dynamicVariables ++ tags ++ Map(s"$CREDENTIALS_PREFIX.$API_KEY_TAG" -> apiKey.key)
            for (req <- resolveHttpRequest(commandName, httpOperation, updatedVars))
              yield HttpRequestWithCredentials(Some(apiKey), req, updatedVars)
          case authentication: HttpBasicAuthentication =>
            val username = authentication.username
            val password = authentication.password
            val updatedVars = dynamicVariables ++ tags ++ Map(s"$CREDENTIALS_PREFIX.$USERNAME_TAG" -> username,
              s"$CREDENTIALS_PREFIX.$PASSWORD_TAG" -> password)
            // Basic-auth credentials are both exposed as template variables and sent as an
            // Authorization header.
            for (req <- resolveHttpRequest(commandName, httpOperation, updatedVars, List(Authorization(BasicHttpCredentials(username, password)))))
              yield HttpRequestWithCredentials(Some(authentication), req, updatedVars)
        }

        // Turns the list of per-credential Try values into one Try of a list, as the return type
        // requires.
        reqsAttempts.flattenAttempts
      // Any other reply becomes an empty list, which the caller reports as
      // CredentialsNotFoundFailure.
      case _ => Success(Nil)
    }
  }

  private def resolveHttpRequest(commandName: String, httpOperation: HttpOperation, vars: Map[String, String], additionalHeaders: List[HttpHeader] = Nil): Try[HttpRequest] = {

    // A header that fails to parse becomes a ParsingFailure tagged with the device address and
    // command name.
    def header(key: String, value: String): Try[HttpHeader] = Try {
      HttpHeader.parse(key, value) match {
        case ParsingResult.Ok(header, _) => header
        case ParsingResult.Error(error) =>
          throw ParsingFailure(s"[${device.ipAddress}] $commandName", s"$key -> $value", GenericFailure(s"${error.detail}"))
      }
    }

    // Without a body the request carries an empty entity.
    def entity(body: Option[String]): RequestEntity = body match {
      case Some(b) => HttpEntity(b)
      case None => HttpEntity.Empty
    }

    // The name is upper-cased before lookup, so "get" resolves to GET; an unknown name becomes a
    // ParsingFailure.
    def method(method: String): Try[HttpMethod] = Try {
      HttpMethods.getForKey(method.toUpperCase) match {
        case Some(m) => m
        case None => throw ParsingFailure(s"[${device.ipAddress}] $commandName", method, GenericFailure("Illegal method name"))
      }
    }

    for {
      url <- StringHelper.format(httpOperation.url, vars).map(req => s"${httpOperation.protocol}://${device.ipAddress}:$port${req}");
      // Both header names and values are formatted with the same variables as the URL.
      headersMap <- httpOperation.headers.map { case (key, value) => ((StringHelper.format(key, vars), StringHelper.format(value, vars))) }.flattenAttempts;
      // Extra headers, such as the basic-auth Authorization header, are appended after the
      // operation's own headers.
      headers <- headersMap.map { case (k, v) => header(k, v) }.flattenAttempts.map(_.toList ++ additionalHeaders);
      method <- method(httpOperation.method)
    } yield HttpRequest(method, Uri(url), headers, entity(httpOperation.body))
  }

  private def processResponse(response: HttpResponse, commandName: String, vars: Map[String, String]): Future[CommandExecutorResponse] = {
    // The whole body is folded into one ByteString and decoded as UTF-8 before the status is
    // checked, so failure messages can include it.
    response.entity.dataBytes.runFold(ByteString(""))(_ ++ _).map(_.utf8String).map(s => {
      response.status match {
        // Only 200 counts as success. A 201 or 204 falls through to the last case and becomes a
        // GenericFailure.
        case StatusCodes.OK =>
          OperationSuccessResponse(commandName, s, vars)
        // 400 and 404 are treated as a bad operation, 401 and 403 as an authentication problem,
        // and 408 as a timeout. Other 4xx codes, such as 429, reach the last case.
        case e: ClientError if Set(StatusCodes.BadRequest, StatusCodes.NotFound).contains(e) =>
          val cause = new Exception(s"Client error: ${e.intValue} - ${e.reason}. ${e.defaultMessage}")
          OperationFailResponse(commandName, BadOperationFailure(cause), vars)
        case e: ClientError if Set(StatusCodes.Unauthorized, StatusCodes.Forbidden).contains(e) =>
          val cause = new Exception(s"Client error: ${e.intValue} - ${e.reason}. ${e.defaultMessage}")
          OperationFailResponse(commandName, AuthenticationFailure(connectionType, cause), vars)
        case e: ClientError if e == StatusCodes.RequestTimeout =>
          response.discardEntityBytes()
          val cause = new Exception(s"Client error: ${e.intValue} - ${e.reason}. ${e.defaultMessage}")
          OperationFailResponse(commandName, TimeoutFailure(connectionType, cause), vars)
        case e: ServerError =>
          // Server errors include the response body in the cause message.
          val cause = new Exception(s"Server error: ${e.intValue} - ${e.reason}. ${e.defaultMessage} ${s}")
          OperationFailResponse(commandName, ClientConnectionFailure(connectionType, cause), vars)
        case other =>
          val cause = new Exception(s"${other.intValue} - ${other.reason()}. ${other.defaultMessage()}")
          OperationFailResponse(commandName, GenericFailure("Operation failed", Some(cause)), vars)
      }
    })
  }

}

/**
 * Companion holding the Props factory, the actor-name builder and the messages shared within the
 * package.
 */
object HttpExecutor {

  def props(device: DeviceInfo, credentialsManager: ActorRef, httpConfiguration: HttpConfiguration,connectionType: HttpConnectionType, httpClient: ActorRef, port: Int)(implicit metricMeasurer: MetricMeasurer, materializer: ActorMaterializer): Props =
    Props(new HttpExecutor(device, credentialsManager, httpConfiguration, connectionType, httpClient, port))

  /**
   * The random UUID keeps names unique when several executors exist for the same protocol and
   * device, e.g. http-executor-dev1-<uuid>.
   */
  def name(protocol: String, deviceId: String): String = s"$protocol-executor-$deviceId-${UUID.randomUUID()}"

  /**
   * Sent by the executor to itself whenever a request finishes, so that one credit is returned.
   */
  private[executors] case object CreditReleased

  /**
   * Pairs a resolved request with the credential used to build it, so that a success can be
   * reported back to the credentials manager.
   */
  case class HttpRequestWithCredentials(credentials: Option[HttpCredentials], request: HttpRequest, vars: immutable.Map[String, String] = Map())

}
