/*
 * Helpers shared by the Robolectric tests. They drain the main looper after each database or auth
 * call so tests can read results synchronously, and they reset the Firebase singletons between
 * tests.
 */
package com.belvano.driver

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.Shadows.shadowOf

/** Runs everything posted to the main looper (database, auth and task callbacks). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Reads a database value the way the app sees it, after pending callbacks ran. */
fun dbValue(path: String): Any? {
    // The first idle lets earlier writes land; the second completes the get() task, because
    // task.result throws unless the task has finished.
    idle()
    val task = FirebaseDatabase.getInstance().getReference(path).get()
    idle()
    return task.result.value
}

/** Writes a value as another party (a customer, the backend) would. */
fun dbSet(path: String, value: Any?) {
    FirebaseDatabase.getInstance().getReference(path).setValue(value)
    idle()
}

/** Signs in as a guest driver and returns the uid. */
fun signInGuest(): String {
    FirebaseAuth.getInstance().signInAnonymously(); idle()
    return FirebaseAuth.getInstance().currentUser!!.uid
}

/** Clears the stand-ins' state; call in @After (DriverApp's auth listener is added before @Before). */
fun resetBackends() {
    FirebaseDatabase.resetForTests()
    FirebaseAuth.resetForTests()
    FirebaseMessaging.resetForTests()
}
