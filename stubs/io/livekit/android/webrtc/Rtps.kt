// Replaces the LiveKit Android SDK's SDP helper getRtps, which this project can't take from the SDK.
package io.livekit.android.webrtc

import android.gov.nist.javax.sdp.fields.AttributeField
import android.javax.sdp.MediaDescription

class RtpFormat(val payload: Int, val codec: String)

/** Each `a=rtpmap:<pt> <codec>/<rate>...` attribute of the section, with its payload type and codec. */
fun MediaDescription.getRtps(): List<Pair<AttributeField, RtpFormat>> =
    getAttributes(true).filterIsInstance<AttributeField>().filter { it.name == "rtpmap" }.map {
        val (payload, codec) = it.value.trim().split(Regex("[\\s/]+"))
        it to RtpFormat(payload.toInt(), codec)
    }
