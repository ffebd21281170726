/*
 * Creates a fresh instance of the given class through reflection and its no-argument constructor.
 * Any of the three caught reflection failures is printed and then rethrown as a
 * NullPointerException.
 */
package com.solrazo.cycle.android.modules.unlock

object GCUnlockFactory {
    fun <T> newInstance(clazz: Class<out T>): T {
        val t: T? = try {
            Class.forName(clazz.getName()).newInstance() as T
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            null
        } catch (e: InstantiationException) {
            e.printStackTrace()
            null
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            null
        }

        if (t == null) {
            throw NullPointerException()
        } else {

            return t


        }
    }
}
