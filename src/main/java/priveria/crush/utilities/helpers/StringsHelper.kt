/*
 * Holds string constants, each equal to its own name, for use as shared keys.
 */
package priveria.crush.utilities.helpers

object StringsHelper {

    /**
     * Unlike the val entries, var entries such as this one can be reassigned by any caller.
     */
    var IS_REPORT = "IS_REPORT"
    var SINGLE_IMAGE_CRUSH = "SINGLE_IMAGE_CRUSH"
    var IMAGE = "IMAGE"
    val CONVERSATION = "CONVERSATION"
    val CONVERSATION_ID = "CONVERSATION_ID"
    val CONVERSATION_Notification = "CONVERSATION_Notification"
    val WEB_URL = "WEB_URL"
    val IS_TERMS = "IS_TERMS"
    var IS_SNAPCHAT = "IS_SNAPCHAT"
    val IMAGES_USER = "IMAGES_USER"
    val USER = "USER"
    val TITLE = "TITLE"
    val INTRO = "INTRO"
    val SHAREDPREFEDITOR = "SHAREDPREFEDITOR"

}
