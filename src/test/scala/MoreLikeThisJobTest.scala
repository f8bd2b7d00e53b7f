/*
 * Runs MoreLikeThisJob end to end on the test catalog: main writing to a local file named by a
 * system property, validate naming each missing keyspace key, and runJob merging a passed config
 * over the loaded defaults and rejecting an unknown sink type.
 */
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.Test
import spark.jobserver.{SparkJobInvalid, SparkJobValid}

import java.nio.file.{Files, Paths}

import scala.io.Source

class MoreLikeThisJobTest {
  /**
   * Fails with the file name as message when the file is absent, then reads it as UTF-8 lines and
   * closes it.
   */
  private def read(fileName: String): List[String] = {
    assertTrue(fileName, Files.exists(Paths.get(fileName)))
    val source = Source.fromFile(fileName, "UTF-8")
    try source.getLines().toList finally source.close()
  }

  @Test def mainWritesSimilarAssetsToTheLocalFile(): Unit = {
    TestCatalog.WriteAssets()
    Files.deleteIfExists(Paths.get("target/main-morelikethis.txt"))
    System.setProperty("sink.local.filename", "target/main-morelikethis.txt")
    // ConfigFactory caches the loaded config, so caches are cleared after setting and after
    // clearing the property for it to be seen and then dropped.
    ConfigFactory.invalidateCaches()
    try MoreLikeThisJob.main(Array())
    finally { System.clearProperty("sink.local.filename"); ConfigFactory.invalidateCaches() }

    val lines = read("target/main-morelikethis.txt")
    assertTrue(lines.head, lines.head.startsWith("<Header>|#|{\"Version\":\"1.1\",\"GenerationSource\":"))
    assertEquals(TestCatalog.ExpectedLines, lines.tail)
  }

  @Test def validateNamesTheMissingKeyspace(): Unit = {
    assertEquals(SparkJobInvalid("Error: No CassandraGeoKeyspaceBase argument is present"),
      MoreLikeThisJob.validate(null, ConfigFactory.parseString("CassandraLocalKeyspaceBase = catalog")))
    assertEquals(SparkJobInvalid("Error: No CassandraLocalKeyspaceBase argument is present"),
      MoreLikeThisJob.validate(null, ConfigFactory.parseString("CassandraGeoKeyspaceBase = catalog")))
    assertEquals(SparkJobValid, MoreLikeThisJob.validate(null, ConfigFactory.load()))
  }

  @Test def runJobTakesThePassedConfigOverTheDefaults(): Unit = {
    TestCatalog.WriteAssets()
    Files.deleteIfExists(Paths.get("target/server-morelikethis.txt"))
    // With numberOfMatches = 1 each line checked at the end holds a single match and no trailing
    // comma, e.g. m1|#|m2 instead of m1|#|m2,s1,.
    val config = ConfigFactory.parseString("numberOfMatches = 1\nsink.local.filename = target/server-morelikethis.txt")
    val sc = MoreLikeThisJob.getLocalSparkContext()
    try {
      assertEquals(SparkJobValid, MoreLikeThisJob.validate(sc, config.withFallback(ConfigFactory.load())))
      MoreLikeThisJob.runJob(sc, config)
      // An unknown sink.type makes runJob throw with this message.
      val error = intercept(MoreLikeThisJob.runJob(sc, ConfigFactory.parseString("sink.type = ftp")))
      assertEquals("Invalid sink.type. should be either azureBlob or local", error.getMessage)
    } finally sc.stop()

    assertEquals(List("m1|#|m2", "m2|#|m1", "m4|#|", "s1|#|m1"), read("target/server-morelikethis.txt").tail)
  }

  private def intercept(run: => Any): Exception =
    try { run; throw new AssertionError("no exception") } catch { case e: Exception => e }
}
