package priveria.crush.utilities.data

/**
 * The server addresses are settings: system properties with a default on this machine, read on
 * each use.
 */
object Constants {

    /** System property "crush.api.url"; always ends in "/". */
    val apiUrl: String
        get() = System.getProperty("crush.api.url", "http://localhost:8080/api/").let { if (it.endsWith("/")) it else "$it/" }

    /** System property "crush.resource.url", else apiUrl + "resources/". */
    val resourceUrl: String
        get() = System.getProperty("crush.resource.url") ?: apiUrl + "resources/"

    /** System property "crush.web.url": the app's web page, shared by the invite. */
    val webURL: String
        get() = System.getProperty("crush.web.url", "http://localhost:8080/")

    val termsOfServiceLink: String
        get() = webURL + "terms"

    val privacyPolicyLink: String
        get() = webURL + "privacy"

    const val minimumYearsInApp = 18
    const val maximumYearsInApp = 60

    // Sign-in keys are placeholders; the real ones are not part of the code.
    const val twitterApiKey = "YOUR_TWITTER_API_KEY"
    const val twitterApiSecret = "YOUR_TWITTER_API_SECRET"
    const val spotifyClientID = "YOUR_SPOTIFY_CLIENT_ID"
    const val spotifyRedirectURI = "https://app.example/redirecting"
    val spotifyScopesArray = arrayOf("user-read-private", "user-read-email")
}
