/*
 * Builds AssetEntity values from small JSON strings and checks how each field is read: missing or
 * mistyped fields, tags, genres, roles, offers and rights groups.
 */
import org.junit.Assert._
import org.junit.Test

class AssetEntityTest {
  @Test def missingOrMistypedFieldsBecomeNaAndAbsentIsAdultCountsAsAdult(): Unit = {
    // Name is a number and Language is absent, so both are expected as na, while the numeric
    // SeasonNumber and RuntimeSeconds come back as text.
    val asset = new AssetEntity("a", """{"ProgramId":"p1","Name":5,"SeasonNumber":3,"EpisodeNumber":"2","RuntimeSeconds":3600}""")
    assertEquals(List("p1", "na", "na", "3", "2", "3600"),
      List(asset.ProgramId, asset.Name, asset.Language, asset.SeasonNumber, asset.EpisodeNumber, asset.RunTimeSeconds))
    // A quoted SeasonNumber is expected as na, unlike the quoted EpisodeNumber above.
    assertEquals("na", new AssetEntity("b", """{"SeasonNumber":"3"}""").SeasonNumber)
    assertTrue(asset.IsAdult)
    assertFalse(new AssetEntity("c", """{"IsAdult":false}""").IsAdult)
  }

  @Test def tagIsNaTheOneTagOrMultiple(): Unit = {
    def tag(json: String) = new AssetEntity("a", json).Tag
    assertEquals(List("na", "Trailer", "multiple"), List(tag("{}"), tag("""{"Tags":["Trailer"]}"""), tag("""{"Tags":["a","b"]}""")))
  }

  @Test def genresAtAnyDepthAndRolesKeepOnlyCompleteItems(): Unit = {
    // Genre g2 lacks a Name, the second director's RoleName is lowercase and actor a2 lacks a
    // PersonName, so each of them is dropped.
    val asset = new AssetEntity("a", """{"Meta":{"Genres":[{"Id":"g1","Name":"Drama"},{"Id":"g2"}]},"Roles":[
      |{"RoleName":"Director","PersonId":"d1","PersonName":"Dee"},{"RoleName":"director","PersonId":"d2","PersonName":"Dan"},
      |{"RoleName":"Actor","PersonId":"a1","PersonName":"Ann"},{"RoleName":"Actor","PersonId":"a2"}]}""".stripMargin)
    assertEquals(List(("g1", "Drama")), asset.Genres)
    assertEquals(List(("d1", "Dee")), asset.Directors)
    assertEquals(List(("a1", "Ann")), asset.Actors)
  }

  @Test def offersNeedADoublePriceAndRightsJoinOffersAndSeasons(): Unit = {
    val asset = new AssetEntity("a", """{"Offers":[{"Id":"o1","OfferType":"Buy","Price":5,"PackageId":"k1","Groups":[3,1,3]},
      |{"Id":"o2","OfferType":"Rent","Price":2.5,"PackageId":"k2","QualityLevels":["HD"],"Groups":[1]}],
      |"Seasons":[{"Groups":[1,2]}]}""".stripMargin)
    assertEquals(List("o1", "o2"), asset.Offers)
    // o1 is left out here because its Price 5 is an integer, not a double.
    assertEquals(List(("o2", 2.5, List("HD"))), asset.OfferDetails.map(o => (o.id, o.price, o.qualityLevels)))
    // Groups 3,1,3 and 1 reduce to 3,1 in first-seen order; RightsCombined then appends season
    // group 2.
    assertEquals(List(3, 1), asset.Rights)
    assertEquals(List(3, 1, 2), asset.RightsCombined)
  }
}
