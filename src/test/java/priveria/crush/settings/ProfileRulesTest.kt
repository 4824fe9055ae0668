/*
 * Checks the user and profile model rules without starting any screen. It covers which fields
 * toDictionary sends, how UserGender prints and parses, how Profile maps between its gender text
 * and the enum, and how formatedBirthday reads dates with 1-based and 0-based months.
 */
package priveria.crush.settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import priveria.crush.AppTest
import priveria.crush.architecture.models.Profile
import priveria.crush.architecture.models.User
import priveria.crush.architecture.models.UserGender
import priveria.crush.utilities.extensions.formatedBirthday

class ProfileRulesTest : AppTest() {

    @Test
    fun toDictionarySendsProfileFieldsOnlyWhenSet() {
        val user = User()
        user.id = 5
        user.firstName = "Ana"
        // A fresh user with only an id and first name sends empty strings for last name, email,
        // resource_id and username, and no profile keys.
        assertEquals(mapOf("id" to "5", "first_name" to "Ana", "last_name" to "", "email" to "", "resource_id" to "", "username" to ""),
                user.toDictionary())

        user.mediaId = null
        user.username = null
        user.bio = "Hi"
        user.profile = Profile().apply { education = null; occupation = "Designer"; gender = null; birthday = "2000-03-14" }
        val sent = user.toDictionary()
        // Fields set to null drop out. resource_id and username vanish, and so do the null
        // education and gender, while bio, occupation and birthday appear.
        assertEquals(setOf("id", "first_name", "last_name", "email", "bio", "occupation", "birthday"), sent.keys)
        assertEquals("2000-03-14", sent["birthday"])
        user.profile!!.userGender = UserGender.FEMALE
        assertEquals("female", user.toDictionary()["gender"])
    }

    @Test
    fun genderTextAndParsing() {
        // NONE prints as empty text.
        assertEquals(listOf("", "male", "female"), UserGender.values().map { it.toString() })
        assertEquals(UserGender.MALE, UserGender.create("MALE"))
        // create matches enum names exactly, so lowercase or unknown text gives null.
        assertNull(UserGender.create("male"))
        assertNull(UserGender.create("other"))
        val profile = Profile()
        assertEquals(UserGender.NONE, profile.userGender)
        profile.gender = "female"
        assertEquals(UserGender.FEMALE, profile.userGender)
        profile.userGender = UserGender.MALE
        assertEquals("male", profile.gender)
    }

    @Test
    fun birthdayFormats() {
        // Stored birthdays number months from 1, the picker's from 0.
        assertEquals("Mar 14, 2000", "2000-03-14".formatedBirthday(1))
        assertEquals("Dec 01, 1999", "1999-12-01".formatedBirthday(1))
        // Without an argument, month 0 reads as January and 11 as December. The day keeps the form
        // it was written in, 5 here and 01 above.
        assertEquals("Jan 5, 2001", "2001-0-5".formatedBirthday())
        assertEquals("Dec 31, 2001", "2001-11-31".formatedBirthday())
    }
}
