/*
 * Fills the channel-map, schedule, live-program and package tables of the test Cassandra, then
 * checks that CatalogProvider turns a service id and a time into the channel's call letters and
 * the program airing then, and reads package details.
 */
import ConfigParser.ConfigParser
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.Test

class CatalogProviderTest {
  @Test def liveChannelInfoAndPackagesComeFromTheCatalog(): Unit = {
    // svc1 belongs to sc1 on channel KAAA; sc2 holds svc0 and svc2 on channel KBBB; map2 has a
    // null value.
    TestCatalog.Write("cache_full_channel_maps", "map1" ->
      """{"Channels":[{"ChannelNumber":5,"ServiceCollectionId":"sc1","CallLetters":"KAAA","StationId":"st1","Name":"A"},
        |{"ChannelNumber":7,"ServiceCollectionId":"sc2","CallLetters":"KBBB","StationId":"st2","Name":"B"}],
        |"ServiceCollections":[{"Id":"sc1","StationId":"st1","ServiceItems":[{"ServiceId":"svc1"}]},
        |{"Id":"sc2","StationId":"st2","ServiceItems":[{"ServiceId":"svc0"},{"ServiceId":"svc2"}]}]}""".stripMargin,
      "map2" -> null)
    TestCatalog.Write("cache_full_program_schedules",
      "st1" -> """{"Schedules":[{"StationId":"st1","ProgramId":"p1","StartUtc":"2026-12-15T10:00:00Z","EndUtc":"2026-12-15T11:00:00Z"},
                 |{"StationId":"st1","ProgramId":"p2","StartUtc":"2026-12-15T11:00:00Z","EndUtc":"2026-12-15T12:00:00Z"}]}""".stripMargin,
      "st2" -> """{"Schedules":[{"StationId":"st2","ProgramId":"p3","StartUtc":"2026-12-15T10:00:00Z","EndUtc":"2026-12-15T12:00:00Z"}]}""",
      "st3" -> null)
    TestCatalog.Write("cache_full_program_details_live",
      "p1" -> """{"Id":"p1","Name":"News"}""", "p2" -> """{"Id":"p2","Name":"Weather"}""", "p3" -> """{"Id":"p3","Name":"Sports"}""", "p4" -> null)
    TestCatalog.Write("cache_full_package_details", "pk1" -> """{"Name":"Gold","ItemType":"Package"}""", "pk2" -> null)

    val sc = MoreLikeThisJob.getLocalSparkContext()
    try {
      val provider = new CatalogProvider(new ConfigParser(ConfigFactory.load()), sc)
      provider.ChannelMappingRdd = provider.getLiveChannelsMapping()
      provider.ProgramSchedulesRdd = provider.getLiveSchedules()
      provider.ProgramDetailsLiveRdd = provider.getLivePrograms()

      assertEquals(List("KAAA", "News"), provider.getLiveChannelInfo("svc1", "2026-12-15T10:30:00Z"))
      // 11:00 is both p1's end and p2's start, and the expected answer is Weather, so a program's
      // end time counts as exclusive.
      assertEquals(List("KAAA", "Weather"), provider.getLiveChannelInfo("svc1", "2026-12-15T11:00:00Z"))
      // 11:30 falls in p3's 10:00 to 12:00 slot on st2, reached through svc2 in sc2.
      assertEquals(List("KBBB", "Sports"), provider.getLiveChannelInfo("svc2", "2026-12-15T11:30:00Z"))
      // pk2 has no JSON value, so its Name and ItemType are expected as na.
      assertEquals(List(("pk1", "Gold", "Package"), ("pk2", "na", "na")),
        provider.getPackageDetailsRDD.map(p => (p.Id, p.Name, p.ItemType)).collect().toList.sorted)
    } finally sc.stop()
  }
}
