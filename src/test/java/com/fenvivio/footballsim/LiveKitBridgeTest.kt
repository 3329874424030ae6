package com.fenvivio.footballsim

import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveKitBridgeTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Leaves after every test, so a room joined in one test is not still connected when the next
     * one starts.
     */
    @After fun leaveRoom() = LiveKitBridge.leave()

    @Test fun joinsTogglesMicrophoneAndLeaves() {
        assertNull(LiveKitBridge.join(context, "wss://voice.example.test", "player-1"))
        assertTrue(LiveKitBridge.isConnected())
        assertNull(LiveKitBridge.mic(true))
        assertNull(LiveKitBridge.mic(false))
        LiveKitBridge.leave()
        assertFalse(LiveKitBridge.isConnected())
    }

    @Test fun reportsMicrophoneWithoutRoomAndFailedJoin() {
        assertEquals("لا توجد غرفة صوت.", LiveKitBridge.mic(true))
        val error = LiveKitBridge.join(context, "https://voice.example.test", "player-1")
        assertTrue(error, error!!.contains("ws://"))
        assertFalse(LiveKitBridge.isConnected())
    }
}
