/*
 * Builds encrypted input from seeded random tables and checks that decodeText returns the original
 * text. Encoding interleaves filler, XORs with maskTable, shuffles each 1024-byte block by
 * shuffleIndices, then XORs with keyTable, so decoding must undo these in reverse order.
 */
package ru.dorranor.ref.quranrussian.free;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import org.junit.Test;

public class TextDecoderTest {

    @Test
    public void decodesTextEncryptedWithTheCallersTables() {
        TextDecoder decoder = new TextDecoder();
        // A fixed seed makes the tables and permutation the same on every run.
        Random random = new Random(7);
        random.nextBytes(decoder.keyTable);
        random.nextBytes(decoder.maskTable);
        // Inside-out shuffle: every slot is rewritten, so shuffleIndices ends as a permutation of
        // 0 to 1023.
        for (int i = 0; i < 1024; i++) {
            int k = random.nextInt(i + 1);
            decoder.shuffleIndices[i] = decoder.shuffleIndices[k];
            decoder.shuffleIndices[k] = i;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 14; i++) {
            text.append("Съешь же ещё этих мягких французских булок, да выпей чаю. ");
        }
        byte[] plain = text.toString().getBytes(StandardCharsets.UTF_8);

        // 24 filler bytes after each 1000 bytes of text, then mask, shuffle and key.
        byte[] data = new byte[plain.length + (plain.length + 999) / 1000 * 24];
        for (int i = 0; i < plain.length; i++) {
            // Byte 1000 lands at 1024, leaving slots 1000 to 1023 as filler.
            data[i + i / 1000 * 24] = plain[i];
        }
        xorByPosition(data, decoder.maskTable);
        for (int start = 0; start < data.length; start += 1024) {
            int n = Math.min(1024, data.length - start);
            int[] p = new int[n];
            int number = 0;
            for (int index : decoder.shuffleIndices) {
                // Keeping indices below n, in table order, fits the permutation to a short final
                // block.
                if (index < n) {
                    p[number++] = index;
                }
            }
            for (int j = 0; j < n; j++) {
                byte c = data[start + j];
                data[start + j] = data[start + p[j]];
                data[start + p[j]] = c;
            }
        }
        xorByPosition(data, decoder.keyTable);

        assertEquals(text.toString(), decoder.decodeText(data));
    }

    private static void xorByPosition(byte[] data, byte[] table) {
        // Counting from 1 means byte 0 uses table[1] and byte 1023 uses table[0].
        for (int i = 1; i <= data.length; i++) {
            data[i - 1] ^= table[i % 1024];
        }
    }
}
