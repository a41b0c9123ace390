// Stand-in for Firebase Authentication (a sign-in service, not served here): accounts live in memory for
// this process. Only the members the app calls; answers come as real play-services Tasks.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser(val uid: String)

class FirebaseAuth private constructor() {
    private class Account(val user: FirebaseUser, val password: String)

    private val accounts = mutableMapOf<String, Account>()

    var currentUser: FirebaseUser? = null
        private set

    /**
     * Any password is accepted here, unlike the real service, which rejects passwords under six
     * characters; its Task also holds an AuthResult, not the user.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> {
        if (accounts.containsKey(email)) return Tasks.forException(Exception("An account already exists for $email"))
        val account = Account(FirebaseUser("uid-${accounts.size + 1}"), password)
        accounts[email] = account
        currentUser = account.user
        return Tasks.forResult(account.user)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> {
        val account = accounts[email]
        if (account == null || account.password != password) return Tasks.forException(Exception("Wrong email or password"))
        currentUser = account.user
        return Tasks.forResult(account.user)
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (accounts.containsKey(email)) Tasks.forResult(null) else Tasks.forException(Exception("No account for $email"))

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
