// Stand-in for the LiveKit Android SDK's entry point; it builds the stand-in Room.
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    fun create(appContext: Context): Room = Room(appContext)
}
