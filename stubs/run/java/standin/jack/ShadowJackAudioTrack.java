/*
 * E105 audio-jack reader stand-in, used by runs and tests: Robolectric shadow of AudioTrack (replaces
 * the phone's speaker line). Every short[] the app plays is handed to the reader behind the jack
 * (JackLine) and counts as played at once, so the playback head reaches what was written. Register it
 * with @Config(shadows = ShadowJackAudioTrack.class), or "shadows=standin.jack.ShadowJackAudioTrack"
 * in robolectric.properties.
 */
package standin.jack;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowJackAudioTrack extends ShadowAudioTrack {
	private int played;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
			boolean isBlocking) {
		JackLine.hear(audioData, offsetInShorts, sizeInShorts);
		played += sizeInShorts;
		return sizeInShorts;
	}

	@Override
	@Implementation
	protected int getPlaybackHeadPosition() {
		return played;
	}
}
