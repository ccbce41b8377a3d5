/*
 * Decrypts a byte buffer in three passes (XOR with keyTable, a per-block swap reordering driven by
 * shuffleIndices, XOR with maskTable), then drops 24 trailing bytes from each 1024-byte block and
 * decodes the rest as UTF-8.
 */
package ru.dorranor.ref.quranrussian.free;

import java.io.UnsupportedEncodingException;

/**
 * Класс для деэнкрипта текста перевода и перевода в строку.
 */
public class TextDecoder {
    byte[] maskTable;
    byte[] keyTable;
    int[] shuffleIndices;

    /**
     * All three tables match the 1024-byte block length used by decodeText.
     */
    public TextDecoder() {
        maskTable = new byte[1024];
        shuffleIndices = new int[1024];
        keyTable = new byte[1024];
    }

    /**
     * Метод расшифровывает текст и преобразует его в строку.
     * Входной массив изменяется на месте.
     * @param localData - зашифрованный текст.
     * @return - расшифрованный текст в виде строки.
     */
    public String decodeText(byte[] localData) {
        String str = "error while decoding";

        int lenData = localData.length;
        byte[] arr = localData;
        int[] arrNumDel = new int[1024];

        for (int j = 0, i = 1; i <= lenData; i++) {
            // The empty loop reduces i modulo 1024, so byte p is XORed with keyTable[(p+1) %
            // 1024].
            for (j = i; j >= 1024; j -= 1024) {}
            arr[i - 1] = (byte) ((int) localData[i - 1] ^ (int) keyTable[j]);
                                                                // 1st key
        }

        int j;
        for (int i = 0; i < lenData; i = i + 1024) {
            j = lenData - i;
            if (j > 1024) {j = 1024;}
            int number = 0;
            // If shuffleIndices holds each of 0..1023 once, exactly j values fall below the block
            // length, forming a permutation of that block.
            for (int o = 0; o <= 1023; o++) {
                if (shuffleIndices[o] < j) {
                    arrNumDel[number] = shuffleIndices[o];
                    number++;
                }
            }
            // Swaps run from the block's last byte down to its first.
            while (--j >= 0) {
                byte c = arr[j + i];
                arr[j + i] = arr[arrNumDel[j] + i];
                arr[arrNumDel[j] + i] = c;
            }
        }

        for (j = 1; j <= lenData; j++) {
            int k = j;
            for (; k >= 1024; k -= 1024) {}
            arr[j - 1] = (byte) ((int) arr[j - 1] ^ (int) maskTable[k]);
                                                                // 2nd key
        }

        // Each block loses 24 bytes, e.g. 2048 bytes give 2048 - 1*24 - 24 = 2000.
        byte[] cleanData = new byte[lenData - (int) Math.floor((lenData - 1) / 1024) * 24 - 24];

        for (j = 0; j < lenData; j++) {
            int startPosition = (int) Math.floor(j / 1024) * 1024;
            int k = lenData - startPosition;
            if (k > 1024) k = 1024;
            // Later blocks shift left by 24 bytes per preceding block.
            if (j < startPosition + k - 24) {
                cleanData[j - (int) Math.floor(j / 1024) * 24] = arr[j];
            }
        }

        try {
            str = new String(cleanData, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {}

        return str;
    }
}
