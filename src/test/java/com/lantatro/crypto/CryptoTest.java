/*
 * Checks the crypto classes against published vectors and round trips. It covers HAS-160 digests
 * under the names HAS160 and CMVP, single AES and ARIA blocks, and padded AES and ARIA encryption
 * at lengths around the 16-byte block. It also covers the cipher stream pair with mixed writes and
 * short reads, the byte count that array update returns, and the Rijndael stream pair. Each test
 * makes its own Cipher or Hash through getInstance and init before any update or doFinal, so no
 * state is shared between tests.
 */
package com.lantatro.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class CryptoTest {

    private static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    /**
     * Runs one whole digest: init with 5, a single update over all the data, then doFinal. The
     * result is formatted as lowercase hex so it compares directly with the vector strings.
     */
    private static String hash(String name, byte[] data) throws Exception {
        Hash hash = Hash.getInstance(name);
        hash.init(5);
        hash.update(data);
        return HexFormat.of().formatHex(hash.doFinal());
    }

    @Test
    void has160MatchesPublishedVectorsUnderBothNames() throws Exception {
        assertEquals("975e810488cf2a3d49838478124afce4b1c78804", hash("HAS160", "abc".getBytes()));
        assertEquals("307964ef34151d37c8047adec7ab50f4ff89762d", hash("HAS160", new byte[0]));
        // One million 'a' bytes, so the digest runs across many input blocks rather than one.
        byte[] a = new byte[1000000];
        java.util.Arrays.fill(a, (byte) 'a');
        assertEquals("d6ad6f0608b878da9b87999c2525cc84f4c9f18d", hash("CMVP", a));
    }

    @Test
    void aesBlockMatchesFips197() throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, hex("000102030405060708090a0b0c0d0e0f"));
        // An update over exactly one block must return that block's ciphertext at once, which
        // shows the raw block transform without any padding.
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"),
                cipher.update(hex("00112233445566778899aabbccddeeff")));
    }

    @Test
    void ariaFirstBlockMatchesRfc5794() throws Exception {
        // the module runs CBC with IV = key: the first block is E(plain ^ key)
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        byte[] plain = hex("00112233445566778899aabbccddeeff");
        // Xoring the key in first cancels the CBC xor with the IV, so the first ciphertext block
        // is the plain block encryption of the published input.
        for (int i = 0; i < 16; i++) {
            plain[i] ^= key[i];
        }
        Cipher cipher = Cipher.getInstance("ARIA");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] out = cipher.doFinal(plain);
        // doFinal output can run past one block because of padding, so only the first 16 bytes are
        // compared with the vector.
        byte[] first = java.util.Arrays.copyOf(out, 16);
        assertArrayEquals(hex("d718fbd6ab644c739da95f3be6451778"), first);
    }

    @Test
    void paddedRoundTripForEveryAlgorithm() throws Exception {
        byte[] key = hex("00112233445566778899aabbccddeeff");
        for (String name : new String[] {"AES", "ARIA"}) {
            // Lengths just under, at and just over one block (1, 15, 16, 17), plus 1024 and 1039
            // for many blocks with and without a tail.
            for (int len : new int[] {1, 15, 16, 17, 1024, 1039}) {
                byte[] data = new byte[len];
                // Seeding Random with the length makes every input the same on each run.
                new java.util.Random(len).nextBytes(data);
                Cipher enc = Cipher.getInstance(name);
                enc.init(Cipher.ENCRYPT_MODE, key);
                byte[] sealed = enc.doFinal(data);
                // Padding must round every length up to whole 16-byte blocks, so 17 input bytes
                // cannot seal to 17.
                assertEquals(0, sealed.length % 16, name + " " + len);
                Cipher dec = Cipher.getInstance(name);
                dec.init(Cipher.DECRYPT_MODE, key);
                assertArrayEquals(data, dec.doFinal(sealed), name + " " + len);
            }
        }
    }

    /**
     * Reads at most chunk bytes per call until read returns -1, so streams that hand back fewer
     * bytes than asked are also drained completely.
     */
    private static byte[] readAll(java.io.InputStream in, int chunk) throws Exception {
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[chunk];
        for (int n; (n = in.read(buf, 0, chunk)) != -1; )
            got.write(buf, 0, n);
        return got.toByteArray();
    }

    @Test
    void cipherStreamsKeepTheTailSingleBytesAndShortReads() throws Exception {
        byte[] key = hex("00112233445566778899aabbccddeeff"), plain = new byte[3000];
        new java.util.Random(1).nextBytes(plain);
        for (String name : new String[] {"AES", "ARIA"}) {
            Cipher enc = Cipher.getInstance(name), dec = Cipher.getInstance(name);
            enc.init(Cipher.ENCRYPT_MODE, key);
            java.io.ByteArrayOutputStream sealed = new java.io.ByteArrayOutputStream();
            // 3000 bytes is a multiple of neither 1024 nor 16, so a trailing part is left that
            // only close can write.
            CipherOutputStream cos = new CipherOutputStream(sealed, enc, 1024);
            // write(int) keeps only the low byte, so the first sealed byte is 1 whatever plain[0]
            // held; plain[0] is set to match before comparing.
            cos.write(1);
            cos.write(plain, 1, plain.length - 1);
            cos.close();    // no flush: close writes the last chunk
            // a pipe that hands over at most 500 bytes a read
            java.io.InputStream pipe = new java.io.FilterInputStream(new java.io.ByteArrayInputStream(sealed.toByteArray())) {
                public int read(byte[] b, int off, int len) throws java.io.IOException {
                    return super.read(b, off, Math.min(len, 500));
                }
            };
            dec.init(Cipher.DECRYPT_MODE, key);
            plain[0] = 1;
            CipherInputStream cis = new CipherInputStream(pipe, dec);
            assertArrayEquals(plain, readAll(cis, 1024), name);
            // dec is used again here with no new init after its first stream has read to the end,
            // and reading must then raise IOException.
            org.junit.jupiter.api.Assertions.assertThrows(java.io.IOException.class, () -> new CipherInputStream(
                    new java.io.ByteArrayInputStream(sealed.toByteArray()), dec).read(), name);
        }
    }

    @Test
    void arrayUpdateReturnsTheBytesItWrote() throws Exception {
        Cipher aria = Cipher.getInstance("ARIA");
        aria.init(Cipher.ENCRYPT_MODE, hex("00112233445566778899aabbccddeeff"));
        // 20 input bytes hold one whole block plus 4 bytes left over, so update reports 16 bytes
        // written, not 20 or 32.
        assertEquals(16, aria.update(new byte[20], 0, 20, new byte[32], 0));
        java.security.KeyPairGenerator gen = java.security.KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        Cipher rsa = Cipher.getInstance("RSA");
        rsa.init(Cipher.ENCRYPT_MODE, gen.generateKeyPair().getPublic().getEncoded());
        // A 2048-bit RSA key gives 256-byte output, and update must return that full count for its
        // 16 input bytes.
        assertEquals(256, rsa.update(new byte[16], 0, 16, new byte[256], 0));
    }

    @Test
    void rijndaelOutputStreamWritesOffsetAndLongWritesAndTheTailOnClose() throws Exception {
        byte[] plain = new byte[70];
        new java.util.Random(2).nextBytes(plain);
        java.io.ByteArrayOutputStream sealed = new java.io.ByteArrayOutputStream();
        com.lantatro.rijndael.RijndaelOutputStream ros = new com.lantatro.rijndael.RijndaelOutputStream(sealed, 32);
        ros.write(plain, 0, 8);
        ros.write(plain, 8, 40);    // fills the buffer from offset 8, 16 bytes left over
        // With 16 bytes held, 22 more make 38: one full 32-byte buffer and a 6-byte tail that only
        // close writes.
        ros.write(plain, 48, 22);
        ros.close();
        assertArrayEquals(plain, readAll(new com.lantatro.rijndael.RijndaelInputStream(
                new java.io.ByteArrayInputStream(sealed.toByteArray())), 32));
    }
}
