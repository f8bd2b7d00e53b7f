/*
 * Parses channel maps, schedules, live programs and packages from JSON and checks which incomplete
 * or mistyped items each entity drops or turns into na.
 */
import org.junit.Assert._
import org.junit.Test

class LiveEntitiesTest {
  @Test def channelMapDropsIncompleteChannelsAndServiceItems(): Unit = {
    val map = new ChannelMapEntity("m", """{"Channels":[{"ChannelNumber":5,"ServiceCollectionId":"sc1","CallLetters":"KAAA","StationId":"st1","Name":"A"},
      |{"ChannelNumber":5.5,"ServiceCollectionId":"sc2","CallLetters":"KBBB","StationId":"st2","Name":"B"},
      |{"ChannelNumber":6,"ServiceCollectionId":"sc3","StationId":"st3","Name":"C"}],
      |"ServiceCollections":[{"Id":"sc1","StationId":"st1","ServiceItems":[{"ServiceId":"svc1"},{"ServiceId":7},{}]},
      |{"Id":"sc2","StationId":"st2","ServiceItems":[]},{"Id":"sc3","ServiceItems":[{"ServiceId":"svc3"}]}]}""".stripMargin)
    // Only channel 5 survives: 5.5 is not a whole number and the third channel has no CallLetters.
    assertEquals(List((BigInt(5), "sc1", "KAAA", "st1", "A")), map.Channels.map(c => (c.ChannelNumber, c.ServiceCollectionId, c.CallLetters, c.StationId, c.Name)))
    // Service items with a numeric or missing ServiceId are dropped, an empty list is kept, and
    // sc3 is dropped for lacking a StationId.
    assertEquals(List(("sc1", "st1", List("svc1")), ("sc2", "st2", Nil)), map.ServiceCollections.map(s => (s.serviceCollectionId, s.stationId, s.serviceId)))
  }

  @Test def schedulesKeepEntriesWithAllFourStringsFoundAtAnyDepth(): Unit = {
    val schedules = new ProgramSchedulesEntity("st1", """{"Day":{"Schedules":[{"StationId":"st1","ProgramId":"p1","StartUtc":"s","EndUtc":"e"},
      |{"StationId":"st1","ProgramId":"p2","StartUtc":"s"},{"StationId":"st1","ProgramId":3,"StartUtc":"s","EndUtc":"e"}]}}""".stripMargin)
    // The list sits under Day; p2, which has no EndUtc, and the entry with a numeric ProgramId are
    // dropped.
    assertEquals(List(ProgramSchedule("st1", "p1", "s", "e")), schedules.schedules)
  }

  @Test def liveProgramAndPackageFieldsBecomeNaWhenMissingOrMistyped(): Unit = {
    val program = new ProgramLiveEntity("k", """{"Id":"p1","Name":"News","Description":5}""")
    assertEquals(List("p1", "News", "na"), List(program.ProgramId, program.Name, program.Description))
    val pkg = new PackageEntity("k", """{"Name":"Gold","ItemType":3}""")
    assertEquals(List("Gold", "na"), List(pkg.Name, pkg.ItemType))
  }
}
