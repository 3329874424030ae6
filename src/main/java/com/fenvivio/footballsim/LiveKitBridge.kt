/*
 * Holds one room in a volatile field: join creates it lazily and connects, mic toggles the local
 * microphone, and leave disconnects and clears it so the next join builds a new room.
 */
package com.fenvivio.footballsim

import android.content.Context
import io.livekit.android.LiveKit
import io.livekit.android.room.Room
import kotlinx.coroutines.runBlocking

/** Blocking wrapper around a single shared LiveKit room; calls return null on success or an error message. */
object LiveKitBridge {
    @Volatile private var room: Room? = null

    @JvmStatic fun join(ctx: Context, url: String, token: String): String? = try {
        // An existing room is reused, so repeated join calls reconnect the same instance.
        val r = room ?: LiveKit.create(ctx.applicationContext).also { room = it }
        // Blocks the calling thread until connect finishes or throws.
        runBlocking { r.connect(url, token) }
        null
    } catch (t: Throwable) { t.message ?: t.toString() }

    @JvmStatic fun mic(on: Boolean): String? {
        // Before any join, this returns an error message instead of throwing.
        val r = room ?: return "لا توجد غرفة صوت."
        return try { runBlocking { r.localParticipant.setMicrophoneEnabled(on) }; null } catch (t: Throwable) { t.message ?: t.toString() }
    }

    @JvmStatic fun isConnected(): Boolean = try { room?.localParticipant != null } catch (t: Throwable) { false }

    /**
     * The field is cleared even when disconnect throws.
     */
    @JvmStatic fun leave() { try { room?.disconnect() } catch (t: Throwable) {}; room = null }
}
