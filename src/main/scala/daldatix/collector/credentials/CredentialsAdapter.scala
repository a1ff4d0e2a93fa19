/*
 * Converts client-package SSH credentials into the SSH library's credential types, field by field.
 */
package daldatix.collector.credentials

import com.daldatix.collector.clients.{SshCredentials => WallSshCredentials, SshKeyCredentials => WallSshKeyCredentials, SshUsernamePasswordCredentials => WallSshUsernamePasswordCredentials}
import com.daldatix.ssh.utils.{SshKeyCredentials, UsernamePasswordCredentials, Credentials => CollectorSshCredentials}

/**
 * Adapts the SshCredentials of the client package to the Credentials of the ssh library.
 */
object CredentialsAdapter {

  /**
   * Implicit, so when imported a client credential list can go wherever the library's list is
   * expected; each input yields one result, in the same order.
   */
  implicit def adapt(credentials: List[WallSshCredentials]): List[CollectorSshCredentials] = {
    credentials map {
      case userPass: WallSshUsernamePasswordCredentials => UsernamePasswordCredentials(userPass.username, userPass.password)
      case sshKey: WallSshKeyCredentials => SshKeyCredentials(sshKey.username, sshKey.key, sshKey.passphrase)
    }
  }
}
