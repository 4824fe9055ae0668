/*
 * Three genders, written as lowercase API text.
 */
package priveria.crush.architecture.models

enum class UserGender {
    NONE,
    MALE,
    FEMALE;

    override fun toString(): String {
        return when (this) {
            NONE -> ""
            MALE -> "male"
            FEMALE -> "female"
        }
    }

    companion object {
        /**
         * Matches constant names exactly, so "MALE" returns MALE but "male" returns null.
         */
        fun create(string: String): UserGender? = try {
            UserGender.valueOf(string)
        } catch (exception: Exception) {
            null
        }
    }
}
