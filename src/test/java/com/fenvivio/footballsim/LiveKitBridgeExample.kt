/*
 * Runs a LiveKitBridge session under Robolectric and prints each result instead of asserting it:
 * join, check the connection, turn the microphone on and then off, leave, and check again.
 */
package com.fenvivio.footballsim

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Does the game engine's part; the README's start command runs it. */
@RunWith(RobolectricTestRunner::class)
class LiveKitBridgeExample {
    @Test fun run() {
        val context = RuntimeEnvironment.getApplication()
        // If the url or token system property is missing, join receives an empty string in its
        // place.
        println("join: ${LiveKitBridge.join(context, System.getProperty("url", ""), System.getProperty("token", ""))}")
        println("isConnected: ${LiveKitBridge.isConnected()}")
        println("mic(true): ${LiveKitBridge.mic(true)}")
        println("mic(false): ${LiveKitBridge.mic(false)}")
        LiveKitBridge.leave()
        println("leave")
        println("isConnected: ${LiveKitBridge.isConnected()}")
    }
}
