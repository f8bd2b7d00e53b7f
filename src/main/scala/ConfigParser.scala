package ConfigParser

import com.typesafe.config.Config

class ConfigParser(config: Config) {
  /**
   * The keyspace that holds the catalog tables.
   */
  def getCatalogKeySpace(): String = config.getString("CassandraGeoKeyspaceBase")
}
