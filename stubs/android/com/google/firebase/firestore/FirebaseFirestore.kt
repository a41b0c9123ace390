// Stand-in for Cloud Firestore (not served here): documents are kept in memory for this process. Only the
// members the app calls; answers come as real play-services Tasks.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentSnapshot(private val data: Map<String, Any?>?) {
    operator fun get(field: String): Any? = data?.get(field)
}

class DocumentReference(private val documents: MutableMap<String, Map<String, Any?>>, private val path: String) {
    /** Replaces the whole document. */
    fun set(data: Map<String, Any?>): Task<Void> {
        documents[path] = HashMap(data)
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(documents[path]))
}

class CollectionReference(private val documents: MutableMap<String, Map<String, Any?>>, private val name: String) {
    fun document(id: String) = DocumentReference(documents, "$name/$id")
}

class FirebaseFirestore private constructor() {
    private val documents = java.util.concurrent.ConcurrentHashMap<String, Map<String, Any?>>()

    fun collection(name: String) = CollectionReference(documents, name)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
