/*
 * Data types for reporting messages and per-device interrogation outcomes. An
 * InterrogationReportCard pairs a DeviceInfo with a set of per-command results, each either a
 * success with tags or a failure carrying a FailureMessage. A client failure also records its
 * ConnectionType and a ClientErrorType label.
 */
package com.daldatix.collector

import com.daldatix.device.{ConnectionType, DeviceInfo}

/**
  * A message made of a header and a description, with optional content and remediation.
  */
case class MessageInformation(header: String, description: String, content: Option[String], remediation: Option[String] = None) {
  /**
   * Absent optional parts are skipped and content is labelled "Message", so with both None the
   * output is "Header = h,\nDescription = d,\n".
   */
  override def toString: String = {
    s"Header = $header,\nDescription = $description,\n" + content.fold("")(content => s"Message = $content,\n") + remediation.fold("")(remediation => s"Remediation = $remediation")
  }
}

/**
 * Results are kept in a Set, so equal case-class results collapse into one entry.
 */
case class InterrogationReportCard(deviceInfo: DeviceInfo, result: Set[InterrogationReportCard.InterrogationReportCardResult])

object InterrogationReportCard {

  /**
   * Being sealed, every result kind lives here, so matches over it can be checked for
   * exhaustiveness.
   */
  sealed trait InterrogationReportCardResult
  
  case class InterrogationReportCardSuccess(commandName: String, tags: Map[String, String]) extends InterrogationReportCardResult

  case class InterrogationReportCardFailure(commandName: String, failureType: FailureMessage) extends InterrogationReportCardResult

  sealed trait FailureMessage {
    val msg: String
  }

  sealed trait ClientErrorType {
    /**
     * Each case object below fixes this to its own constant label string.
     */
    val `type`: String
  }

  case class ClientFailureMessage(msg: String, connectionType: ConnectionType, clientErrorType: ClientErrorType) extends FailureMessage

  case class GenericFailureMessage(msg: String) extends FailureMessage

  case object AuthenticationFailureType extends ClientErrorType {
    override val `type`: String = "AuthenticationFailure"
  }

  case object CredentialsNotFoundFailureType extends ClientErrorType {
    override val `type`: String = "CredentialsNotFoundFailure"
  }

  case object ClientConnectionFailureType extends ClientErrorType {
    override val `type`: String = "ClientConnectionFailure"
  }

  case object TimeoutFailureType extends ClientErrorType {
    override val `type`: String = "TimeoutFailure"
  }

}
