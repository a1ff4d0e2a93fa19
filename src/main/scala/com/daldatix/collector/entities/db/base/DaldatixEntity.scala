package com.daldatix.collector.entities.db.base

/**
  * Defines basic trait that each DaldatixEntity needs to implement.
  *
  **/
trait DaldatixEntity {

  /**
    * @return type of the entity
    */
  def entityType: EntityType
}
