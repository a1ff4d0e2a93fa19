package daldatix.collector.commands

/**
 * Names of the variables the executors add for templates, e.g. `${credentials.username}`.
 */
object GlobalVariablesNames {
  val CREDENTIALS_PREFIX = "credentials"
  val API_KEY_TAG = "api_key"
  val USERNAME_TAG = "username"
  val PASSWORD_TAG = "password"
  val SSH_KEY_TAG = "ssh_key"
  val PASSPHRASE_TAG = "passphrase"
}
