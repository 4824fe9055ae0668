/*
 * Tells Gson to skip any field whose name is also declared in a superclass of its declaring class,
 * so a subclass field that shadows an inherited one is dropped. The inherited field is kept, and
 * no whole class is ever skipped.
 */
package priveria.crush.utilities.helpers

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import java.lang.reflect.Field

class SuperclassExclusionStrategy : ExclusionStrategy {

    override fun shouldSkipField(f: FieldAttributes?): Boolean {
        return isFieldInSuperclass(f?.declaringClass, f?.name)
    }

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }

    private fun isFieldInSuperclass(subclass: Class<*>?, fieldName: String?): Boolean {
        var superclass = subclass?.superclass
        while (superclass != null) {
            if (getField(superclass, fieldName) != null) return true
            superclass = superclass.superclass
        }
        return false
    }

    private fun getField(theClass: Class<*>, fieldName: String?): Field? {
        var field: Field? = null
        try {
            // getDeclaredField throws when the class does not declare the name; the catch turns
            // that into null, meaning "keep climbing".
            field = theClass.getDeclaredField(fieldName)
        } catch (ignored: Exception) {
        }
        return field
    }
}
