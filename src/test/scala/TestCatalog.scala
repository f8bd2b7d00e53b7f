import com.datastax.spark.connector.cql.CassandraConnector
import com.typesafe.config.ConfigFactory
import org.apache.spark.SparkConf

/**
 * Writes test rows into the local Cassandra that hosts/start.sh runs, through prepared statements.
 */
object TestCatalog {
  val keyspace = ConfigFactory.load().getString("CassandraGeoKeyspaceBase")
  private val connector = CassandraConnector(new SparkConf().set("spark.cassandra.connection.host",
    ConfigFactory.load("SparkContextSettings.conf").getString("spark.cassandra.connection.host")))

  // Empties the table, then writes the rows (key -> JSON value).
  def Write(table: String, rows: (String, String)*): Unit = connector.withSessionDo { session =>
    session.execute(s"TRUNCATE $keyspace.$table")
    val insert = session.prepare(s"INSERT INTO $keyspace.$table (key, value) VALUES (?, ?)")
    rows.foreach { case (key, value) => session.execute(insert.bind(key, value)) }
  }

  // m1 and m2 share a genre and a director, m1 and the series s1 a genre; m4 is adult, e1 an episode of a
  // series and m5 a trailer, so neither of those two gets a line; t6 has no value and is left out.
  def WriteAssets(): Unit = {
    Write("cache_full_title_details",
      "t1" -> """{"ProgramId":"m1","IsAdult":false,"Genres":[{"Id":"g1","Name":"Drama"},{"Id":"g2","Name":"Crime"}],
                |"Roles":[{"RoleName":"Director","PersonId":"d1","PersonName":"Dee"}],"Offers":[{"Id":"o1","Groups":[1]}]}""".stripMargin,
      "t2" -> """{"ProgramId":"m2","IsAdult":false,"Genres":[{"Id":"g1","Name":"Drama"}],
                |"Roles":[{"RoleName":"Director","PersonId":"d1","PersonName":"Dee"}],"Offers":[{"Id":"o2","Groups":[1]}]}""".stripMargin,
      "t3" -> """{"ProgramId":"e1","SeriesId":"s1","IsAdult":false,"Genres":[{"Id":"g1","Name":"Drama"}],"Offers":[{"Id":"o3","Groups":[1]}]}""",
      "t4" -> """{"ProgramId":"m4","IsAdult":true,"Genres":[{"Id":"g1","Name":"Drama"}],"Offers":[{"Id":"o4","Groups":[1]}]}""",
      "t5" -> """{"ProgramId":"m5","IsAdult":false,"Tags":["Trailer"],"Genres":[{"Id":"g1","Name":"Drama"}],"Offers":[{"Id":"o5","Groups":[1]}]}""",
      "t6" -> null)
    Write("cache_full_series_details",
      "s1" -> """{"IsAdult":false,"Genres":[{"Id":"g2","Name":"Crime"}],"Roles":[{"RoleName":"Actor","PersonId":"a1","PersonName":"Ann"}],
                |"Seasons":[{"Groups":[1]}]}""".stripMargin)
  }

  val ExpectedLines = List("m1|#|m2,s1,", "m2|#|m1,", "m4|#|", "s1|#|m1,")
}
