/*
 * Enumerates entity kinds as case objects, each with a fixed string name; sealing keeps all
 * subtypes in this file, so pattern matches on EntityType get exhaustiveness checks.
 */
package com.daldatix.collector.entities.db.base

sealed trait EntityType {
  def name: String
}

case object AutomationPolicyEntityType extends EntityType {
  override val name: String = "AutomationPolicy"
}

case object NetworkDeviceEntityType extends EntityType {
  override val name: String = "NetworkDevice"
}

case object AlertEntityType extends EntityType {
  override val name: String = "AlertType"
}

/**
 * Unlike the other names, this one begins with a lowercase letter.
 */
case object PropertiesType extends EntityType {
  override val name: String = "propertiesType"
}

case object BackupType extends EntityType {
  override val name: String = "BackupType"
}

case object CredentialSetType extends EntityType {
  override val name: String = "CredentialSetType"
}
