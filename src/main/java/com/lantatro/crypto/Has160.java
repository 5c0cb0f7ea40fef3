/*
 * Computes a HAS-160 digest incrementally. update collects bytes in a 64-byte buffer and runs
 * compress on each full block, folding it into the five-word chaining state h. digest pads the
 * message, appends its bit length, compresses the final block or blocks and writes h out
 * little-endian. It then resets, so one object can hash message after message, but the state is
 * not synchronized and one instance must not be shared between threads.
 */
package com.lantatro.crypto;

/**
 * HAS-160 hash function (TTAS.KO-12.0011/R2).
 * 512-bit blocks, 160-bit digest, little-endian word order.
 */
public class Has160 {

    // left rotation amounts for A, per step within a round
    private static final int[] S1 = {
        5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13
    };

    // left rotation amount for B, per round
    private static final int[] S2 = { 10, 17, 25, 30 };

    /**
     * One constant per round, added to every step of that round.
     */
    private static final int[] K = { 0x00000000, 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC };

    // message word index per step; 16..19 are the extra XOR words
    private static final int[][] ORDER = {
        { 18, 0, 1, 2, 3, 19, 4, 5, 6, 7, 16, 8, 9, 10, 11, 17, 12, 13, 14, 15 },
        { 18, 3, 6, 9, 12, 19, 15, 2, 5, 8, 16, 11, 14, 1, 4, 17, 7, 10, 13, 0 },
        { 18, 12, 5, 14, 7, 19, 0, 9, 2, 11, 16, 4, 13, 6, 15, 17, 8, 1, 10, 3 },
        { 18, 7, 2, 13, 8, 19, 3, 14, 9, 4, 16, 15, 10, 5, 0, 17, 11, 6, 1, 12 }
    };

    /**
     * Chaining state carried from block to block; its starting words come from reset.
     */
    private final int[] h = new int[5];
    /**
     * Words 0..15 hold the current block and words 16..19 are recomputed at the start of each
     * round.
     */
    private final int[] x = new int[20];
    private final byte[] buf = new byte[64];
    /**
     * Number of bytes waiting in buf; always 0..63 between calls.
     */
    private int bufLen;
    /**
     * Bytes fed since the last reset; digest turns it into the bit length, so the top three bits
     * are lost for inputs of 2^61 bytes or more.
     */
    private long count;

    public Has160() {
        reset();
    }

    private void reset() {
        h[0] = 0x67452301;
        h[1] = 0xEFCDAB89;
        h[2] = 0x98BADCFE;
        h[3] = 0x10325476;
        h[4] = 0xC3D2E1F0;
        bufLen = 0;
        count = 0;
    }

    public void update(byte b) {
        buf[bufLen++] = b;
        count++;
        if (bufLen == 64) {
            compress(buf, 0);
            bufLen = 0;
        }
    }

    /**
     * A partly filled buffer is topped up first. Whole blocks are then compressed straight from
     * the caller's array without copying, and the tail is kept. Example: bufLen 10 and len 100
     * copy 54 bytes, compress the buffer and keep the remaining 46 bytes, so bufLen becomes 46.
     */
    public void update(byte[] in, int off, int len) {
        count += len;
        if (bufLen > 0) {
            int n = Math.min(64 - bufLen, len);
            System.arraycopy(in, off, buf, bufLen, n);
            bufLen += n;
            off += n;
            len -= n;
            // The input did not fill the buffer; count is already updated, so returning here loses
            // nothing.
            if (bufLen < 64) {
                return;
            }
            compress(buf, 0);
            bufLen = 0;
        }
        while (len >= 64) {
            compress(in, off);
            off += 64;
            len -= 64;
        }
        System.arraycopy(in, off, buf, 0, len);
        bufLen = len;
    }

    public byte[] digest() {
        // Taken before any padding byte is added, so the length field counts message bits only.
        long bits = count << 3;
        buf[bufLen++] = (byte) 0x80;
        // With more than 56 bytes used there is no room for the 8-byte length, so an extra block
        // is needed. Example: 56 bytes pending become 57 with the 0x80 byte, giving two final
        // blocks; 55 become 56 and fit in one.
        if (bufLen > 56) {
            while (bufLen < 64) {
                buf[bufLen++] = 0;
            }
            compress(buf, 0);
            bufLen = 0;
        }
        while (bufLen < 56) {
            buf[bufLen++] = 0;
        }
        for (int i = 0; i < 8; i++) {
            // The length is stored low byte first.
            buf[56 + i] = (byte) (bits >>> (8 * i));
        }
        compress(buf, 0);

        byte[] out = new byte[20];
        for (int i = 0; i < 20; i++) {
            // Byte i is taken from word i>>2, starting at its low byte. Example: i = 5 takes bits
            // 8..15 of h[1].
            out[i] = (byte) (h[i >> 2] >>> (8 * (i & 3)));
        }
        reset();
        return out;
    }

    private void compress(byte[] in, int off) {
        for (int i = 0; i < 16; i++, off += 4) {
            // Message words are read little-endian.
            x[i] = (in[off] & 0xff) | (in[off + 1] & 0xff) << 8
                    | (in[off + 2] & 0xff) << 16 | (in[off + 3] & 0xff) << 24;
        }
        int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
        for (int r = 0; r < 4; r++) {
            int[] o = ORDER[r];
            // each extra word is the XOR of the four words in its group
            x[16] = x[o[1]] ^ x[o[2]] ^ x[o[3]] ^ x[o[4]];
            x[17] = x[o[6]] ^ x[o[7]] ^ x[o[8]] ^ x[o[9]];
            x[18] = x[o[11]] ^ x[o[12]] ^ x[o[13]] ^ x[o[14]];
            x[19] = x[o[16]] ^ x[o[17]] ^ x[o[18]] ^ x[o[19]];
            for (int j = 0; j < 20; j++) {
                int f;
                // Round 0 uses a choice function, round 2 uses c ^ (b | ~d), and rounds 1 and 3
                // use a plain XOR.
                if (r == 0) {
                    f = (b & c) | (~b & d);
                } else if (r == 2) {
                    f = c ^ (b | ~d);
                } else {
                    f = b ^ c ^ d;
                }
                int t = Integer.rotateLeft(a, S1[j]) + f + e + x[o[j]] + K[r];
                e = d;
                d = c;
                // Unlike A, whose rotation changes with each step, B is rotated by one fixed
                // amount per round.
                c = Integer.rotateLeft(b, S2[r]);
                b = a;
                a = t;
            }
        }
        // Adding the block result to the incoming state links each block to all earlier ones.
        h[0] += a;
        h[1] += b;
        h[2] += c;
        h[3] += d;
        h[4] += e;
    }
}
