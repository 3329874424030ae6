/*
 * Tests ensureOpusNack and mungeOpusNackForAnswer on SDP parsed by the android.javax.sdp factory.
 * The sdp helper joins lines with '|' and then turns each '|' into CRLF. opus() builds an audio
 * section with Opus payloads 111 and 109, whose codec names differ in case, and PCMU on payload 0.
 * The checks are that nack is added once per Opus payload and skipped for video, non-Opus and
 * wildcard sections, and that an answer gains nack only where its offer section has it.
 */
package io.livekit.android.room

import android.javax.sdp.MediaDescription
import android.javax.sdp.SdpFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class OpusNackTest {
    private val factory = SdpFactory.getInstance()

    /** An SDP session holding the given media sections, lines joined by '|'. */
    private fun sdp(vararg sections: String) = "v=0|o=- 1 1 IN IP4 0.0.0.0|s=-|t=0 0|${sections.joinToString("|")}|".replace("|", "\r\n")

    private fun ensureEach(vararg sections: String) =
        factory.createSessionDescription(sdp(*sections)).apply { getMediaDescriptions(true).forEach { ensureOpusNack(it as MediaDescription) } }

    /**
     * Keeps only the rtcp-fb lines, in document order, so each test can compare exactly what was
     * added.
     */
    private fun feedback(text: Any) = text.toString().lines().filter { it.startsWith("a=rtcp-fb:") }

    private fun opus(mid: String, vararg extra: String) =
        "m=audio 9 RTP/AVPF 111 109 0|a=mid:$mid|a=rtpmap:111 opus/48000/2|a=rtpmap:109 OPUS/48000|a=rtpmap:0 PCMU/8000" + extra.joinToString("") { "|$it" }

    @Test fun ensureAddsNackOnceForEachOpusPayload() {
        val session = ensureEach(opus("0", "a=rtcp-fb:111 nack pli"))
        // A second call must add nothing, because 111 and 109 already carry nack after the first
        // call.
        ensureOpusNack(session.getMediaDescriptions(true)[0] as MediaDescription)
        // The existing "111 nack pli" line does not count as plain nack, so "111 nack" is still
        // added after it.
        assertEquals(listOf("a=rtcp-fb:111 nack pli", "a=rtcp-fb:111 nack", "a=rtcp-fb:109 nack"), feedback(session))
    }

    @Test fun ensureLeavesVideoNonOpusAndWildcardNackSectionsAlone() {
        val sections = arrayOf("m=video 9 RTP/AVPF 111|a=rtpmap:111 opus/48000/2", "m=audio 9 RTP/AVPF 0|a=rtpmap:0 PCMU/8000", opus("0", "a=rtcp-fb:* nack"))
        assertEquals(listOf("a=rtcp-fb:* nack"), feedback(ensureEach(*sections)))
    }

    @Test fun mungeAddsNackOnlyToAnswerSectionsWhoseOfferCarriesOpusNack() {
        val offer = sdp(opus("0", "a=rtcp-fb:111 nack"), opus("1"))
        val answer = sdp(opus("0"), opus("1"), "m=audio 9 RTP/AVPF 111|a=rtpmap:111 opus/48000/2")
        // Splitting on "m=" leaves the session header at index 0, so indexes 1 to 3 hold the three
        // answer sections.
        val sections = mungeOpusNackForAnswer(answer, offer, factory).split("m=")
        assertEquals(listOf("a=rtcp-fb:111 nack", "a=rtcp-fb:109 nack"), feedback(sections[1]))
        // The second offer section has no nack, and the third answer section has no offer section
        // to match.
        assertEquals(emptyList<String>(), feedback(sections[2]) + feedback(sections[3]))
    }

    @Test fun mungeReturnsAnswerAsGivenWhenNothingQualifiesOrChanges() {
        val answer = sdp(opus("0", "a=rtcp-fb:111 nack", "a=rtcp-fb:109 nack"))
        for (offer in listOf(opus("0"), opus("0", "a=rtcp-fb:0 nack"), opus("0", "a=rtcp-fb:111 nack"))) {
            // assertSame requires the very same String back when the offer has no Opus nack or the
            // answer already has both nack lines.
            assertSame(answer, mungeOpusNackForAnswer(answer, sdp(offer), factory))
        }
    }
}
