package io.livekit.android.room

import android.gov.nist.javax.sdp.fields.AttributeField
import android.javax.sdp.MediaDescription
import android.javax.sdp.SdpFactory
import io.livekit.android.webrtc.getRtps

private val rtcpFeedbackWhitespace = Regex("\\s+")

/**
 * Ensures an Opus audio media description carries `a=rtcp-fb:<pt> nack` for each
 * Opus payload type, unless a wildcard NACK is already present.
 */
fun ensureOpusNack(mediaDesc: MediaDescription) {
    if (mediaDesc.media.mediaType != "audio") return

    val opusPayloads = opusPayloads(mediaDesc)
    if (opusPayloads.isEmpty()) return

    val existingNack = nackPayloads(mediaDesc)
    if (existingNack.contains("*")) return

    // The set difference adds NACK only for Opus payloads lacking it, so repeated calls never
    // duplicate the attribute.
    for (pt in opusPayloads - existingNack) {
        val attr = AttributeField()
        attr.name = "rtcp-fb"
        attr.value = "$pt nack"
        mediaDesc.addAttribute(attr)
    }
}

/**
 * Munges the generated answer so an Opus audio section that carries NACK in the
 * offer also carries it in the answer. Only sections whose mid qualifies in the
 * offer are touched; returns the original string unchanged if nothing needs changing.
 */
fun mungeOpusNackForAnswer(answer: String, offer: String, factory: SdpFactory): String {
    // An offer without any rtcp-fb line cannot qualify, so both SDPs are left unparsed.
    if (!offer.contains("a=rtcp-fb:")) return answer

    val offerSdp = factory.createSessionDescription(offer)
    val offerMedia = offerSdp.getMediaDescriptions(true).filterIsInstance<MediaDescription>()

    val audio = offerMedia.filter { desc ->
        if (desc.media.mediaType != "audio") return@filter false
        val opus = opusPayloads(desc)
        val nack = nackPayloads(desc)
        opus.isNotEmpty() && (nack.contains("*") || opus.any { nack.contains(it) })
    }
    val mids = audio.mapNotNull { it.getAttribute("mid") }.toSet()
    if (mids.isEmpty()) return answer

    val answerSdp = factory.createSessionDescription(answer)
    val answerMedia = answerSdp.getMediaDescriptions(true).filterIsInstance<MediaDescription>()

    var changed = false
    for (desc in answerMedia) {
        // Answer sections without a mid are skipped, since null never enters the mid set.
        if (!mids.contains(desc.getAttribute("mid"))) continue
        val before = desc.toString()
        ensureOpusNack(desc)
        if (desc.toString() != before) changed = true
    }
    // The original string is returned when no section changed, so an unchanged answer is never
    // reserialized.
    return if (changed) answerSdp.toString() else answer
}

private fun opusPayloads(desc: MediaDescription): Set<String> {
    return desc.getRtps()
        .map { it.second }
        .filter { it.codec.equals("opus", ignoreCase = true) }
        .map { it.payload.toString() }
        .toSet()
}

private fun nackPayloads(desc: MediaDescription): Set<String> {
    val attributes = desc.getAttributes(true).filterIsInstance<AttributeField>()
    return attributes
        .filter { it.attribute.name == "rtcp-fb" }
        .mapNotNull { attr ->
            val parts = attr.value?.trim()
                ?.split(rtcpFeedbackWhitespace)
                ?: return@mapNotNull null
            // Only a bare "<pt> nack" counts: "nack pli" splits into three tokens and is ignored,
            // so PLI feedback never suppresses adding plain NACK.
            if (parts.size != 2 || parts[1] != "nack") return@mapNotNull null
            parts[0]
        }
        .toSet()
}
