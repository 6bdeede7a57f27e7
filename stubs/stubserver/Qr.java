// Part of the server stand-in (see StubServer): the share QR image of GET /api/qr, made in code. A
// real QR code (version 3, error correction L, byte mode, mask 0) written as a grey-scale PNG.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Qr {
    private static final int SIZE = 29, DATA = 55, EC = 15;

    private final boolean[][] dark = new boolean[SIZE][SIZE];
    private final boolean[][] fixed = new boolean[SIZE][SIZE];

    private Qr() {
    }

    /** The modules, [y][x], of the code for text (at most 53 UTF-8 bytes). */
    static boolean[][] encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 53) {
            throw new IllegalArgumentException("too long for a version 3 code: " + text);
        }
        byte[] data = new byte[DATA];
        int pos = put(data, put(data, 0, 0b0100, 4), bytes.length, 8);
        for (byte b : bytes) {
            pos = put(data, pos, b & 0xff, 8);
        }
        pos = (Math.min(pos + 4, DATA * 8) + 7) / 8;
        for (int pad = 0; pos < DATA; pos++, pad ^= 1) {
            data[pos] = (byte) (pad == 0 ? 0xEC : 0x11);
        }
        byte[] all = new byte[DATA + EC];
        System.arraycopy(data, 0, all, 0, DATA);
        System.arraycopy(ecc(data), 0, all, DATA, EC);

        Qr q = new Qr();
        for (int i = 0; i < SIZE; i++) {
            q.set(6, i, i % 2 == 0);
            q.set(i, 6, i % 2 == 0);
        }
        q.finder(3, 3);
        q.finder(SIZE - 4, 3);
        q.finder(3, SIZE - 4);
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                q.set(22 + dx, 22 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
            }
        }
        q.format(); // reserves the format areas before the data goes in
        int i = 0;
        for (int right = SIZE - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < SIZE; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    int y = ((right + 1) & 2) == 0 ? SIZE - 1 - vert : vert;
                    if (!q.fixed[y][x] && i < all.length * 8) {
                        q.dark[y][x] = ((all[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                        i++;
                    }
                }
            }
        }
        // Mask 0 is always applied. The penalty scoring that the QR standard uses to choose among
        // the eight masks is never done. Readers still decode the code, because the format bits
        // name the mask used.
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                if (!q.fixed[y][x] && (x + y) % 2 == 0) {
                    q.dark[y][x] = !q.dark[y][x];
                }
            }
        }
        q.format();
        return q.dark;
    }

    private static int put(byte[] buf, int pos, int value, int bits) {
        for (int i = bits - 1; i >= 0; i--, pos++) {
            if (((value >>> i) & 1) != 0) {
                buf[pos >>> 3] |= (byte) (0x80 >>> (pos & 7));
            }
        }
        return pos;
    }

    private void set(int x, int y, boolean on) {
        dark[y][x] = on;
        fixed[y][x] = true;
    }

    private void finder(int cx, int cy) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int dist = Math.max(Math.abs(dx), Math.abs(dy));
                if (cx + dx >= 0 && cx + dx < SIZE && cy + dy >= 0 && cy + dy < SIZE) {
                    set(cx + dx, cy + dy, dist != 2 && dist != 4);
                }
            }
        }
    }

    /** Format information for level L and mask 0, both copies, and the dark module. */
    private void format() {
        int data = 1 << 3, rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = (data << 10 | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) {
            set(8, i, bit(bits, i));
        }
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(14 - i, 8, bit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            set(SIZE - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(8, SIZE - 15 + i, bit(bits, i));
        }
        set(8, SIZE - 8, true);
    }

    private static boolean bit(int x, int i) {
        return ((x >>> i) & 1) != 0;
    }

    private static int mul(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    /** Reed-Solomon error correction codewords over GF(256). */
    private static byte[] ecc(byte[] data) {
        int[] gen = new int[EC];
        gen[EC - 1] = 1;
        int root = 1;
        for (int i = 0; i < EC; i++) {
            for (int j = 0; j < EC; j++) {
                gen[j] = mul(gen[j], root);
                if (j + 1 < EC) {
                    gen[j] ^= gen[j + 1];
                }
            }
            root = mul(root, 2);
        }
        int[] rem = new int[EC];
        for (byte b : data) {
            int factor = (b & 0xff) ^ rem[0];
            System.arraycopy(rem, 1, rem, 0, EC - 1);
            rem[EC - 1] = 0;
            for (int j = 0; j < EC; j++) {
                rem[j] ^= mul(gen[j], factor);
            }
        }
        byte[] out = new byte[EC];
        for (int j = 0; j < EC; j++) {
            out[j] = (byte) rem[j];
        }
        return out;
    }

    /** The modules as a grey-scale PNG, scale pixels each, with a quiet zone of 4 modules. */
    static byte[] png(boolean[][] modules, int scale) {
        int n = modules.length, w = (n + 8) * scale;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < w; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < w; x++) {
                        int my = y / scale - 4, mx = x / scale - 4;
                        z.write(my >= 0 && my < n && mx >= 0 && mx < n && modules[my][mx] ? 0 : 255);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(w);
            h.writeInt(w);
            h.write(new byte[]{8, 0, 0, 0, 0}); // 8-bit grey, deflate, no filter method, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
