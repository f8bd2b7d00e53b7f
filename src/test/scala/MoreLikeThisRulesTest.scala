/*
 * Checks the scoring, the rights-based filtering and the cache output of the similar-items logic
 * on hand-built assets.
 */
import java.nio.file.{Files, Paths}

import org.junit.Assert._
import org.junit.Test

class MoreLikeThisRulesTest {
  /**
   * Builds an asset whose one offer carries the given groups.
   */
  private def rights(groups: String) = new AssetEntity("x", s"""{"Offers":[{"Id":"o","Groups":[$groups]}]}""")

  @Test def similarityWeighsSharedGenresDirectorsAndActorsWithinOneAdultFlag(): Unit = {
    def asset(adult: Boolean) = new AssetEntity("x", s"""{"IsAdult":$adult,"Genres":[{"Id":"g1","Name":"A"},{"Id":"g2","Name":"B"}],
      |"Roles":[{"RoleName":"Director","PersonId":"d1","PersonName":"D"},{"RoleName":"Actor","PersonId":"a1","PersonName":"A"},
      |{"RoleName":"Actor","PersonId":"a2","PersonName":"B"},{"RoleName":"Actor","PersonId":"a3","PersonName":"C"}]}""".stripMargin)
    // The expected score weighs 2 shared genres by 3, 1 director by 2 and 3 actors by 1, 11 in
    // all.
    assertEquals(3 * 2 + 2 * 1 + 1 * 3, MoreLikeThis.similarity(asset(false), asset(false)))
    // Assets whose adult flags differ score -1.
    assertEquals(-1, MoreLikeThis.similarity(asset(false), asset(true)))
  }

  @Test def rightsFilterSpendsTokensPerRightAndStopsWhenAllAreSpent(): Unit = {
    val sorted = Array("a" -> rights("1"), "b" -> rights("1"), "c" -> rights("3"), "d" -> rights("2"), "e" -> rights("2"))
    // With one token per right, a spends group 1 and d spends group 2, and c is skipped since
    // group 3 is not listed; with three tokens a,b and d,e leave tokens unspent, shown by the
    // trailing comma.
    assertEquals("a,d", MoreLikeThis.RightsFilter(sorted, List(1, 2), 1))
    assertEquals("a,b,d,e,", MoreLikeThis.RightsFilter(sorted, List(1, 2), 3))
  }

  @Test def cacheManagerWritesTheHeaderThenTheBufferLines(): Unit = {
    val cache = new CacheManager("2.0")
    cache.AddToBuffer("a|#|b")
    cache.AddToBuffer(Array("b|#|a", "c|#|"))
    val storage = new Storage()
    storage.SetSource("target/cache-manager.txt")
    cache.Write(storage)
    storage.Close()

    val lines = new String(Files.readAllBytes(Paths.get("target/cache-manager.txt")), "UTF-8").split("\n", -1).toList
    val time = """"\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3}""""
    assertTrue(lines.head, lines.head.matches(s"""<Header>\\|#\\|\\{"Version":"2.0","GenerationSource":"[^"]+","GenerationStartTime":$time,"GenerationEndTime":$time\\}"""))
    assertEquals(List("a|#|b", "b|#|a", "c|#|"), lines.tail)
  }
}
