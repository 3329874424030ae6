// Stand-in for the LiveKit Android SDK's room and local participant: connect checks its url and token,
// but no voice server and no audio device are reached.
package io.livekit.android.room

import android.content.Context

class Room(val context: Context) {
    private var participant: LocalParticipant? = null

    /** Only a connected room has one; reading it otherwise throws. */
    val localParticipant: LocalParticipant
        get() = participant ?: throw IllegalStateException("The room is not connected.")

    suspend fun connect(url: String, token: String) {
        require(url.startsWith("ws://") || url.startsWith("wss://")) { "The url is not ws:// or wss://: '$url'." }
        require(token.isNotBlank()) { "The token is blank." }
        participant = LocalParticipant()
    }

    fun disconnect() { participant = null }
}

class LocalParticipant {
    private var microphoneEnabled = false

    suspend fun setMicrophoneEnabled(enabled: Boolean) { microphoneEnabled = enabled }
}
