/*
 * Turns a stream of audio samples into bits by timing level changes. Each GetBitsEdge call runs an
 * edge filter over the samples, flips the current level whenever the filtered value crosses the
 * threshold the other way, and emits the old level once per elapsed interval. The filter history
 * in samppad, the level in curr, the count in numPoints and peak all carry across calls, so
 * buffers must be fed in stream order.
 */
package com.solralio.ijack.analogcomms;

public class BitFramer {
    boolean curr = false;
    int numPoints = 0;
    int interval, threshold;
    public short peak = 0;
    int filterLength = 4;
    short[] samppad, samphist;

    public BitFramer(int n, int threeIntervalThreshold) {
        interval = n;
        threshold = threeIntervalThreshold;
        filterLength = interval;
        samphist = new short[filterLength];
        samppad = new short[filterLength];
    }

    /**
     * Returns how many bits were written; bits needs room for up to ten entries per detected edge.
     */
    public int GetBitsEdge(short[] samples, boolean[] bits) {
        int result = 0;
        int offset = filterLength / 2;

        // Grows the pad to hold the saved tail plus this buffer, keeping the first filterLength
        // entries, which are the previous call's tail.
        if (samppad.length < samples.length + filterLength) {
            short[] newPad = new short[filterLength];
            for (int i = 0; i < filterLength; i++) {
                newPad[i] = samppad[i];
            }
            samppad = new short[samples.length + filterLength];
            for (int i = 0; i < filterLength; i++) {
                samppad[i] = newPad[i];
            }
        }

        System.arraycopy(samples, 0, samppad, filterLength, samples.length);

        for (int i = 0; i < samples.length; i++) {
            short sample = (short) Math.abs(samppad[i]);
            if (sample > peak) {
                peak = sample;
            }
            int v = 0;
            // Later half of the window minus earlier half, so a rise gives positive v and a fall
            // negative v.
            for (int j = 0; j < offset; j++) {
                int a = samppad[i + j];
                int b = samppad[i + j + offset];
                v -= a;
                v += b;
            }
            v /= filterLength;
            if ((curr && v < -threshold) || (!curr && v > threshold)) {
                // Rounds the samples since the last edge to whole intervals, clamped to 1..10;
                // e.g. interval 8 and numPoints 21 gives (21+4)/8 = 3 bits.
                int k = (numPoints + interval / 2) / interval;
                if (k == 0) k = 1;
                if (k > 10) k = 10;
                for (int j = 0; j < k; j++) {
                    bits[result++] = curr;
                }
                numPoints = 0;
                curr ^= true;
            }
            numPoints++;
        }

        // Saves the last filterLength samples as history for the next call.
        System.arraycopy(samppad, samples.length, samppad, 0, filterLength);

        return result;
    }
}
