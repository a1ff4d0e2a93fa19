package daldatix.collector.clients

import com.daldatix.collector.clients._
import com.daldatix.device.ConnectionType.SshConnection
import daldatix.collector.ActorTesting
import daldatix.collector.clients.CredentialsManager._
import org.junit.Assert._
import org.junit.Test

class CredentialsManagerTest extends ActorTesting {

  @Test def keepsRevisionsAndAnswersLookupsLastWorkingFirst(): Unit = {
    val manager = system.actorOf(CredentialsManager.props)
    val (ssh1, ssh2, http, snmp) = (SshUsernamePasswordCredentials("a", "1"), SshKeyCredentials("b", "k", "p"), ApiKey("k"), SnmpV2cCredentials("public"))
    def set(name: String, cidr: String, credentials: Credentials*) = name -> CredentialSet(None, name, credentials, Seq(SubnetWithId(None, cidr)))
    val own = set("own", "127.0.0.1/32", ssh2)
    val ip = "127.0.0.1"
    def found(message: Any): List[Credentials] = request(manager, message) match { case CredentialsList(c) => c }
    def lastWorking(c: Credentials) = request(manager, UpdateSuccessfulCredentials(ip, SshConnection, c))

    assertEquals(CredentialsSetsIgnored(0), request(manager, PlaceCredentials(Seq(own), 0)))
    assertEquals(CredentialsSetsUpdated(2), request(manager, PlaceCredentials(
      Seq(set("wide", "127.0.0.0/8", ssh1, http, snmp), own, set("other", "127.0.1.0/24", SshUsernamePasswordCredentials("c", "3"))), 2)))
    assertEquals(CredentialsSetsIgnored(2), request(manager, PlaceCredentials(Nil, 1)))
    assertEquals(Set(ssh1, ssh2), found(GetSshCredentials(ip)).toSet)
    assertEquals(List(http), found(GetHttpCredentials(ip)))
    assertEquals(List(snmp), found(GetSnmpCredentials(ip)))
    assertEquals(CredentialsExistForDevice, request(manager, HasCredentialsForDevice(ip)))
    assertEquals(DeviceCredentialSets(Map("wide" -> set("wide", "127.0.0.0/8", ssh1, http, snmp)._2, own)),
      request(manager, GetCredentialsForDevice(ip)))

    assertEquals(CredentialsAdded(ssh1), lastWorking(ssh1))
    assertEquals(ssh1, found(GetSshCredentials(ip)).head)
    assertEquals(CredentialsUpdated(ssh2), lastWorking(ssh2))
    assertEquals(ssh2, found(GetSshCredentials(ip)).head)
    assertEquals(LastWorkingCredentials(ip, ssh2), request(manager, GetLastWorkingCredentials(ip, SshConnection)))
    manager ! RemoveDeviceData(ip)
    assertEquals(CredentialsNotFound, request(manager, GetLastWorkingCredentials(ip, SshConnection)))

    lastWorking(ssh2)
    assertEquals(CredentialsRemoved(own._2), request(manager, RemoveAllCredentialsPerName("own")))
    assertEquals(CredentialsNotFound, request(manager, RemoveAllCredentialsPerName("own")))
    assertEquals(List(ssh1), found(GetSshCredentials(ip)))
    assertEquals(CredentialsCleared, request(manager, RemoveAllCredentials))
    assertEquals(CredentialsNotFound, request(manager, GetSshCredentials(ip)))
    assertEquals(CredentialsNotFound, request(manager, HasCredentialsForDevice(ip)))
  }
}
