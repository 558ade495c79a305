// Stand-in for Firebase Remote Config. Its server is a JSON object of string values in a file on this
// machine, named by the system property remoteconfig.file; fetch fails when none is set or it can't be read.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import java.io.File
import org.json.JSONObject

class FirebaseRemoteConfig private constructor() {

    private var defaults: Map<String, Any> = emptyMap()
    private var fetched: Map<String, String> = emptyMap()
    private var activated: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) = Task(true)

    fun setDefaultsAsync(defaults: Map<String, Any>): Task {
        this.defaults = defaults
        return Task(true)
    }

    fun fetch(minimumFetchIntervalInSeconds: Long) = Task(
        try {
            val json = JSONObject(File(System.getProperty("remoteconfig.file")).readText())
            fetched = json.keys().asSequence().associateWith { json.getString(it) }
            true
        } catch (e: Exception) {
            false
        }
    )

    fun activate(): Task {
        activated = fetched
        return Task(true)
    }

    fun getString(key: String) = activated[key] ?: defaults[key]?.toString() ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        fun getInstance() = instance
    }
}

class FirebaseRemoteConfigSettings private constructor() {

    class Builder {
        fun build() = FirebaseRemoteConfigSettings()
    }
}
