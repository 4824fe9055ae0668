/*
 * Tests the discover rules: which query parameters SearchREST sends, how a profile's distance text
 * is built, SearchFilter's defaults and reset, and Pagination.hasNext. search runs one request,
 * waits for its callback and returns the six sent parameters followed by the found first names,
 * hasNext and the error message, so each case is a single assertEquals.
 */
package priveria.crush.discover

import android.location.Location
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import priveria.crush.AppTest
import priveria.crush.architecture.models.Pagination
import priveria.crush.architecture.models.Profile
import priveria.crush.architecture.models.SearchFilter
import priveria.crush.architecture.models.User
import priveria.crush.rest.services.SearchREST
import priveria.crush.utilities.managers.AFAccountManager
import priveria.crush.utilities.managers.AFLocationManager

class DiscoverRulesTest : AppTest() {

    /**
     * The order of these keys is the order of the first six entries search returns.
     */
    private val searchKeys = listOf("gender", "minimum_age", "maximum_age", "location[latitude]", "location[longitude]", "location[radius]")

    /** One search through SearchREST: what was sent, the names found, the pagination, the error. */
    private fun search(gender: String?, minAge: Int?, distance: Int?, lat: Double?, lng: Double?): List<Any?> {
        var answer: List<Any?>? = null
        SearchREST.search(context, gender, minAge, 25, distance, lat, lng) { users, pagination, error ->
            answer = listOf(users?.map { it.firstName }, pagination?.hasNext(), error?.message)
        }
        waitUntil("search") { answer != null }
        // Read from the last search request the server received.
        val sent = server.last("GET", "users/2/matches/search")
        return searchKeys.map { sent.param(it) } + answer!!
    }

    @Test
    fun searchSendsGenderOnlyForMaleOrFemaleAndLocationOnlyWhole() {
        signIn("marko@example.com", "marko123")
        // With every value given, all six are sent as given; one profile is found and there is no
        // next page.
        assertEquals(listOf("female", "18", "25", "45.0", "19.8", "200", listOf("Ivana"), false, null),
            search("female", 18, 200, 45.0, 19.8))
        // An empty gender and null age and distance send no gender, minimum age or location, even
        // with coordinates given.
        assertEquals(listOf(null, null, "25", null, null, null, listOf("Ivana"), false, null), search("", null, null, 45.0, 19.8))
        // Upper-case "FEMALE" is not sent as a gender, and a missing latitude leaves out all three
        // location keys.
        assertEquals(listOf(null, "18", "25", null, null, null), search("FEMALE", 18, 200, null, 19.8).take(6))
        // The server's refusal comes back as the error, with no users.
        assertEquals(listOf(null, null, "The minimum_age must be a number from 0.0 to 200.0."), search("male", -1, 200, 45.0, 19.8).drop(6))
    }

    @Test
    fun profileDistanceIsInMetresUpToOneKilometreThenKilometres() {
        val profile = Profile().apply { latitude = 45.0; longitude = 19.8 }
        AFLocationManager.currentLocation = null
        // With no current location there is no distance text.
        assertNull(profile.distance)
        fun from(lat: Double) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 19.8 }.also { AFLocationManager.currentLocation = it }
        // 0.0045 degrees of latitude north is just over 500 m, shown in metres with one decimal.
        from(45.0045)
        assertEquals("500.1 m away", profile.distance)
        // 0.0135 degrees is about 1.5 km, so above one kilometre the text switches to kilometres.
        from(45.0135)
        assertEquals("1.5 km away", profile.distance)
        // A profile with no coordinates has no distance text, even with a current location.
        assertNull(Profile().distance)
    }

    @Test
    fun searchFilterDefaultsToTheOtherGenderAndResetKeepsDistanceAndGender() {
        fun user(gender: String?) = User().apply { profile = Profile().apply { this.gender = gender } }
        val defaults = SearchFilter()
        // The expected defaults are male, ages 18 to 25 and distance 200.
        assertEquals(listOf("male", 18, 25, 200), listOf(defaults.gender, defaults.minAge, defaults.maxAge, defaults.distance))
        AFAccountManager.user = user("male")
        // A male user's new filter looks for female, and a female user's for male.
        assertEquals("female", SearchFilter().gender)
        AFAccountManager.user = user("female")
        assertEquals("male", SearchFilter().gender)

        SearchFilter.reset(context)
        var stored = SearchFilter.get(context)!!
        // Reset stores a filter with the maximum age at 60 instead of 25, and with the gender
        // opposite to the current female user.
        assertEquals(listOf("male", 18, 60, 200), listOf(stored.gender, stored.minAge, stored.maxAge, stored.distance))
        SearchFilter().apply { gender = ""; minAge = 30; maxAge = 35; distance = 20 }.save(context)
        SearchFilter.reset(context)
        stored = SearchFilter.get(context)!!
        // Reset keeps the saved gender (empty here) and distance 20, and sets the ages back to 18
        // and 60.
        assertEquals(listOf("", 18, 60, 20), listOf(stored.gender, stored.minAge, stored.maxAge, stored.distance))
    }

    @Test
    fun paginationHasNextUntilTheLastPage() {
        // A Pagination with nothing set has no next page.
        assertFalse(Pagination().hasNext())
        // Page 1 of 2 has a next page, and page 2 of 2 does not.
        assertTrue(Pagination.create("{\"current_page\":1,\"last_page\":2}")!!.hasNext())
        assertFalse(Pagination.create("{\"current_page\":2,\"last_page\":2}")!!.hasNext())
    }
}
