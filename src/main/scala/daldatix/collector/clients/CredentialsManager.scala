/*
 * An actor that keeps credential sets sent by the server, keyed by name, plus a cache of the
 * credentials that last worked for each address and connection type. Each request message is
 * answered with a response message, except RemoveDeviceData, which gets no reply. Placing
 * credentials replaces the whole store, and clears the cache, only when the incoming revision is
 * higher than the held one. Lookups keep the sets whose subnets contain the address, pick the
 * credentials matching the connection type, and put the cached last-working credentials first when
 * they are still among them.
 */
package daldatix.collector.clients

import akka.actor.Props
import com.daldatix.collector.clients._
import com.daldatix.device.ConnectionType
import com.daldatix.device.ConnectionType._
import com.daldatix.instrument.InstrumentedActor
import com.daldatix.instrument.measures.MetricMeasurer
import com.daldatix.utils.actors.UnhandledMessageListener
import daldatix.collector.clients.CredentialsManager._

import scala.collection.mutable

/**
 * Manages all of the credentials received from the server
 */
class CredentialsManager(implicit val metricMeasurer: MetricMeasurer) extends InstrumentedActor with UnhandledMessageListener {

	/**
	 * Holds previous known successful credentials so they could be retrieved with higher preference
	 */
	val credentialsCache = mutable.Map[CredentialsCacheKey, Credentials]()
	/**
	 * Holds all of the credentials received from the server
	 */
	val credentialsStore = mutable.Map[String, CredentialSet]()
	/**
	 * Holds the current credential set revision
	 */
	var currentCredentialSetRevision = 0l

	/**
	 * The message handling routine of this actor
	 */
	override def receive: Receive = {
		case PlaceCredentials(credentialSets, revision) => sender() ! placeCredentials(credentialSets, revision)
		// Map.remove returns the removed set as an Option, so a missing name becomes
		// CredentialsNotFound and a present one becomes CredentialsRemoved carrying the removed
		// set.
		case RemoveAllCredentialsPerName(name: String) => sender() ! removeAllCredentialsPerName(name).fold[CredentialsStoreResponse](CredentialsNotFound)(CredentialsRemoved)
		case GetSshCredentials(ipAddress: String) => sender() ! responseWith(getSshCredentials, ipAddress)
		case GetHttpCredentials(ipAddress: String) => sender() ! responseWith(getHttpCredentials, ipAddress)
		case GetSnmpCredentials(ipAddress: String) => sender() ! responseWith(getSnmpCredentials, ipAddress)
		// True as soon as any stored set has a subnet containing the address, whatever kinds of
		// credentials that set holds.
		case HasCredentialsForDevice(ipAddress: String) => sender() ! (if (hasCredentialsForDevice(ipAddress)) CredentialsExistForDevice else CredentialsNotFound)
		case GetCredentialsForDevice(ipAddress: String) =>
			val credentialSets = getCredentialsForDevice(ipAddress)
			sender() ! (if (credentialSets.nonEmpty) DeviceCredentialSets(credentialSets) else CredentialsNotFound)
		case UpdateSuccessfulCredentials(ipAddress: String, connectionType: ConnectionType, credentials: Credentials) =>
			// Map.put returns the previous value, so a first entry for this address and connection
			// type answers CredentialsAdded, and replacing an existing entry answers
			// CredentialsUpdated.
			sender() ! updateSuccessfulCredentials(ipAddress, connectionType, credentials)
				.fold[CredentialsStoreResponse](CredentialsAdded(credentials))(_ => CredentialsUpdated(credentials))
		// The cache entries for the address are dropped without sending any reply to the sender.
		case RemoveDeviceData(ipAddress: String) => removeDeviceData(ipAddress)
		case GetLastWorkingCredentials(ipAddress: String, connectionType: ConnectionType) =>
			sender() ! (getLastWorkingCredentials(ipAddress, connectionType) match {
				case Some(credentials) => LastWorkingCredentials(ipAddress, credentials)
				case None => CredentialsNotFound
			})
		case RemoveAllCredentials =>
			removeAllCredentials()
			sender() ! CredentialsCleared
	}

	def removeAllCredentialsPerName(name: String) = {
		credentialsStore.remove(name)
	}

	/**
	 * Clears both maps but leaves the revision unchanged, so a later placement must still carry a
	 * revision higher than the last accepted one.
	 */
	def removeAllCredentials(): Unit = {
		credentialsStore.clear()
		credentialsCache.clear()
	}

	def placeCredentials(credentialSets: Seq[(String, CredentialSet)], credentialsRevision: Long): CredentialsStoreResponse = {
		// The comparison is strict, and the starting revision is 0. For example, with 5 held,
		// revision 5 is ignored and 6 replaces everything, while a first placement with revision 0
		// is ignored.
		if (credentialsRevision > currentCredentialSetRevision) {
			// We have a new revision!
			removeAllCredentials()
			// The old sets and the cache were cleared just before this, so only the new sets
			// remain. If a name appears twice in the sequence, the later pair wins.
			credentialSets.foreach { case (name: String, credentialSet: CredentialSet) => credentialsStore.put(name, credentialSet) }
			currentCredentialSetRevision = credentialsRevision
			CredentialsSetsUpdated(currentCredentialSetRevision)
		} else {
			CredentialsSetsIgnored(currentCredentialSetRevision)
		}
	}

	/**
	 * Aids in creation of return message based on the required credentials
	 */
	def responseWith(fetcher: (String) => List[Credentials], ipAddress: String): CredentialsStoreResponse = {
		val credentials = fetcher(ipAddress)
		// An empty list becomes CredentialsNotFound rather than an empty CredentialsList.
		if (credentials.nonEmpty) CredentialsList(credentials) else CredentialsNotFound
	}

	/**
	 * getRelevantCredentials returns the general Credentials type, and collect narrows it to the
	 * SSH subtype while keeping the order.
	 */
	def getSshCredentials(ipAddress: String): List[SshCredentials] = getRelevantCredentials(ipAddress, SshConnection).collect { case ssh: SshCredentials => ssh }

	/**
	 * Only HttpConnection is passed here, so the HttpsConnection branch below is reached only
	 * through other callers of getRelevantCredentials.
	 */
	def getHttpCredentials(ipAddress: String): List[HttpCredentials] = getRelevantCredentials(ipAddress, HttpConnection).collect { case httpCreds: HttpCredentials => httpCreds }

	def getSnmpCredentials(ipAddress: String): List[SnmpCredentials] = getRelevantCredentials(ipAddress, SnmpConnection).collect { case snmp: SnmpCredentials => snmp }

	private def getRelevantCredentials(ipAddress: String, clientType: ConnectionType): List[Credentials] = {
		val filteredByIp = filterCredentialsByIp(ipAddress)
		// Collecting into a Set removes credentials that appear in more than one matching set, and
		// the order of the resulting list follows the Set, not the store.
		val relevantCredentials = filteredByIp.mapValues(_.credentials.collect {
			case sshCreds: SshCredentials if clientType == SshConnection => sshCreds
			case snmpCreds: SnmpCredentials if clientType == SnmpConnection => snmpCreds
			// HTTP credentials serve both plain and secure HTTP connection types.
			case httpCreds: HttpCredentials if clientType == HttpConnection || clientType == HttpsConnection => httpCreds
		}).values.toSet.flatten

		// The cached entry is moved to the front only if it is still among the relevant
		// credentials. For example, with relevant {A, B, C} and cached B, the result is B followed
		// by A and C. A stale cached entry is simply ignored.
		getLastWorkingCredentials(ipAddress, clientType) match {
			case Some(credentials) if relevantCredentials.contains(credentials) => credentials :: (relevantCredentials - credentials).toList
			case _ => relevantCredentials.toList
		}
	}

	def hasCredentialsForDevice(ipAddress: String): Boolean = {
		filterCredentialsByIp(ipAddress).nonEmpty
	}

	def getCredentialsForDevice(ipAddress: String): Map[String, CredentialSet] = {
		filterCredentialsByIp(ipAddress)
	}

	private def filterCredentialsByIp(ipAddress: String) = {
		// A set matches if any of its subnets contains the address, so a set with no subnets never
		// matches.
		credentialsStore.filter { case (_, credentialSet) =>
			credentialSet.subnets.map(_.subnet).exists(_.isInRange(ipAddress))
		}.toMap
	}

	def updateSuccessfulCredentials(ipAddress: String, connectionType: ConnectionType, credentials: Credentials) = {
		// The returned Option holds any credentials replaced for the same address and connection
		// type.
		credentialsCache.put(CredentialsCacheKey(ipAddress, connectionType), credentials)
	}

	def removeDeviceData(ipAddress: String): Unit = {
		// Drops every connection type cached for the address and leaves the credential store
		// untouched.
		credentialsCache --= credentialsCache.filterKeys(_.ipAddress == ipAddress).keySet
	}

	def getLastWorkingCredentials(ipAddress: String, connectionType: ConnectionType): Option[Credentials] = {
		credentialsCache.get(CredentialsCacheKey(ipAddress, connectionType))
	}
}

/**
 * Companion object for the [[CredentialsManager]] class
 */
object CredentialsManager {
	def props(implicit metricMeasurer: MetricMeasurer) = Props(new CredentialsManager())

	/**
	 * Case class equality lets the address together with the connection type act as one cache key.
	 */
	private[clients] case class CredentialsCacheKey(ipAddress: String, connectionType: ConnectionType)

	/**
	 * Represents requests for the credentials store
	 */
	sealed trait CredentialsStoreRequest

	case class PlaceCredentials(credentialSets: Seq[(String, CredentialSet)], revision: Long) extends CredentialsStoreRequest

	case class RemoveAllCredentialsPerName(name: String) extends CredentialsStoreRequest

	case class GetSshCredentials(ipAddress: String) extends CredentialsStoreRequest

	case class GetHttpCredentials(ipAddress: String) extends CredentialsStoreRequest

	case class GetSnmpCredentials(ipAddress: String) extends CredentialsStoreRequest

	case class HasCredentialsForDevice(ipAddress: String) extends CredentialsStoreRequest

	case class GetCredentialsForDevice(ipAddress: String) extends CredentialsStoreRequest

	case class UpdateSuccessfulCredentials(ipAddress: String, connectionType: ConnectionType, credentials: Credentials) extends CredentialsStoreRequest

	case class RemoveDeviceData(ipAddress: String) extends CredentialsStoreRequest

	case class GetLastWorkingCredentials(ipAddress: String, connectionType: ConnectionType) extends CredentialsStoreRequest

	case object RemoveAllCredentials extends CredentialsStoreRequest

	/**
	 * Represents responses to the credentials store
	 */
	sealed trait CredentialsStoreResponse

	case class CredentialsSetsUpdated(credentialsRevision: Long) extends CredentialsStoreResponse

	case class CredentialsSetsIgnored(credentialsRevision: Long) extends CredentialsStoreResponse

	case class CredentialsList(credentials: List[Credentials]) extends CredentialsStoreResponse

	case class CredentialsUpdated(credentials: Credentials) extends CredentialsStoreResponse

	case class CredentialsAdded(credentials: Credentials) extends CredentialsStoreResponse

	case class CredentialsRemoved(credentials: CredentialSet) extends CredentialsStoreResponse

	case object CredentialsNotFound extends CredentialsStoreResponse

	case object CredentialsExistForDevice extends CredentialsStoreResponse

	case class DeviceCredentialSets(credentialSets: Map[String, CredentialSet]) extends CredentialsStoreResponse

	case class LastWorkingCredentials(ipAddress: String, credentials: Credentials) extends CredentialsStoreResponse

	case object CredentialsCleared extends CredentialsStoreResponse
}
