// Media made for the stub IPTV server: a tiny H.264 clip (48x32, an I_PCM key frame, then skipped P frames; the colour
// comes from a seed such as the stream id) muxed as MPEG-TS or MP4, and small PNG images.
package com.talvedor.stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

final class Media {
    static final int W = 48, H = 32, FPS = 5, MBS = W / 16 * (H / 16);
    private static final byte[] SPS = nal(0x67, new Bits().u(8, 66).u(8, 0xC0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0)
            .ue(W / 16 - 1).ue(H / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).end());
    private static final byte[] PPS = nal(0x68, new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
            .ue(0).ue(0).ue(0).u(1, 1).u(1, 0).u(1, 0).end());
    private static final byte[] AUD = {0x09, (byte) 0xF0};

    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur, n;

        Bits u(int bits, long v) {
            for (int k = bits - 1; k >= 0; k--) {
                cur = cur << 1 | (int) (v >> k & 1);
                if (++n == 8) { out.write(cur); cur = n = 0; }
            }
            return this;
        }

        Bits ue(int v) { int len = 32 - Integer.numberOfLeadingZeros(v + 1); return u(len - 1, 0).u(len, v + 1); }

        Bits align() { while (n != 0) u(1, 0); return this; }

        byte[] end() { u(1, 1).align(); return out.toByteArray(); }
    }

    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) { o.write(3); zeros = 0; }
            o.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return o.toByteArray();
    }

    /** Access units (NAL units without SPS/PPS): an IDR picture, then P pictures whose macroblocks are all skipped. */
    private static List<byte[]> frames(int seed, int count) {
        List<byte[]> out = new ArrayList<>();
        Bits idr = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).ue(0).ue(1);
        int cb = 40 + Math.floorMod(seed * 53, 176), cr = 40 + Math.floorMod(seed * 97, 176);
        for (int mb = 0; mb < MBS; mb++) {
            idr.ue(25).align();
            for (int p = 0; p < 256; p++) idr.u(8, 50 + (mb % (W / 16) * 16 + p % 16) * 150 / W);
            for (int p = 0; p < 128; p++) idr.u(8, p < 64 ? cb : cr);
        }
        out.add(nal(0x65, idr.end()));
        for (int f = 1; f < count; f++) {
            out.add(nal(0x41, new Bits().ue(0).ue(5).ue(0).u(4, f % 16).u(1, 0).u(1, 0).u(1, 0).ue(0).ue(1).ue(MBS).end()));
        }
        return out;
    }

    /** MPEG-TS clip of the given length whose timestamps start at pts0 (90 kHz). */
    static byte[] ts(int seed, int seconds, long pts0) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int[] cc = new int[3];
        packets(o, 0, cc, 0, psi(new int[]{0x00, 0xB0, 13, 0, 1, 0xC1, 0, 0, 0, 1, 0xF0, 0x00}), -1, false);
        packets(o, 0x1000, cc, 1, psi(new int[]{0x02, 0xB0, 18, 0, 1, 0xC1, 0, 0, 0xE1, 0, 0xF0, 0, 0x1B, 0xE1, 0, 0xF0, 0}), -1, false);
        List<byte[]> frames = frames(seed, seconds * FPS);
        for (int f = 0; f < frames.size(); f++) {
            long pcr = (pts0 + f * 90000L / FPS) & 0x1FFFFFFFFL, pts = (pcr + 63000) & 0x1FFFFFFFFL;
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            pes.writeBytes(new byte[]{0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5, (byte) (0x21 | pts >> 29 & 0x0E),
                    (byte) (pts >> 22), (byte) (pts >> 14 | 1), (byte) (pts >> 7), (byte) (pts << 1 | 1)});
            List<byte[]> nals = f == 0 ? List.of(AUD, SPS, PPS, frames.get(0)) : List.of(AUD, frames.get(f));
            for (byte[] n : nals) { pes.writeBytes(new byte[]{0, 0, 0, 1}); pes.writeBytes(n); }
            packets(o, 0x100, cc, 2, pes.toByteArray(), pcr, f == 0);
        }
        return o.toByteArray();
    }

    private static byte[] psi(int[] head) {
        byte[] b = new byte[head.length + 5];
        for (int k = 0; k < head.length; k++) b[k + 1] = (byte) head[k];
        int c = -1;
        for (int k = 1; k <= head.length; k++) {
            c ^= (b[k] & 0xFF) << 24;
            for (int j = 0; j < 8; j++) c = c < 0 ? c << 1 ^ 0x04C11DB7 : c << 1;
        }
        for (int k = 0; k < 4; k++) b[head.length + 1 + k] = (byte) (c >> 24 - 8 * k);
        return b;
    }

    private static void packets(ByteArrayOutputStream o, int pid, int[] cc, int ci, byte[] data, long pcr, boolean key) {
        for (int pos = 0; pos < data.length; pcr = -1) {
            int len = Math.min(184 - (pcr >= 0 ? 8 : 0), data.length - pos), af = 184 - len;
            o.writeBytes(new byte[]{0x47, (byte) ((pos == 0 ? 0x40 : 0) | pid >> 8), (byte) pid, (byte) ((af > 0 ? 0x30 : 0x10) | cc[ci]++ & 15)});
            if (af > 0) o.write(af - 1);
            if (af > 1) o.write(pcr >= 0 ? (key ? 0x50 : 0x10) : 0);
            int w = 2;
            if (pcr >= 0) {
                o.writeBytes(new byte[]{(byte) (pcr >> 25), (byte) (pcr >> 17), (byte) (pcr >> 9), (byte) (pcr >> 1), (byte) (pcr << 7 | 0x7E), 0});
                w = 8;
            }
            for (; w < af; w++) o.write(0xFF);
            o.write(data, pos, len);
            pos += len;
        }
    }

    /** MP4 (ISO BMFF) file with the same clip. */
    static byte[] mp4(int seed, int seconds) {
        List<byte[]> frames = frames(seed, seconds * FPS);
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        int[] sizes = new int[frames.size() + 2];
        sizes[1] = frames.size();
        for (int f = 0; f < frames.size(); f++) {
            mdat.writeBytes(i32(frames.get(f).length));
            mdat.writeBytes(frames.get(f));
            sizes[f + 2] = frames.get(f).length + 4;
        }
        byte[] ftyp = box("ftyp", "isom".getBytes(), i32(0x200), "isomiso2avc1mp41".getBytes());
        byte[] moov = moov(frames.size(), sizes, 0);
        moov = moov(frames.size(), sizes, ftyp.length + moov.length + 8);
        return cat(ftyp, moov, box("mdat", mdat.toByteArray()));
    }

    private static byte[] moov(int n, int[] sizes, int offset) {
        int dur = n * 1000 / FPS;
        byte[] matrix = i32(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] avcc = box("avcC", new byte[]{1, SPS[1], SPS[2], SPS[3], (byte) 0xFF, (byte) 0xE1}, i16(SPS.length), SPS,
                new byte[]{1}, i16(PPS.length), PPS);
        byte[] avc1 = box("avc1", new byte[6], i16(1), new byte[16], i16(W, H), i32(0x480000, 0x480000, 0), i16(1),
                new byte[32], i16(0x18, 0xFFFF), avcc);
        byte[] stbl = box("stbl", full("stsd", 0, i32(1), avc1), full("stts", 0, i32(1, n, 1000 / FPS)), full("stss", 0, i32(1, 1)),
                full("stsc", 0, i32(1, 1, n, 1)), full("stsz", 0, i32(sizes)), full("stco", 0, i32(1, offset)));
        byte[] minf = box("minf", full("vmhd", 1, i16(0, 0, 0, 0)), box("dinf", full("dref", 0, i32(1), full("url ", 1))), stbl);
        byte[] mdia = box("mdia", full("mdhd", 0, i32(0, 0, 1000, dur), i16(0x55C4, 0)),
                full("hdlr", 0, i32(0), "vide".getBytes(), i32(0, 0, 0), "VideoHandler\0".getBytes()), minf);
        byte[] tkhd = full("tkhd", 3, i32(0, 0, 1, 0, dur, 0, 0), i16(0, 0, 0, 0), matrix, i32(W << 16, H << 16));
        byte[] mvhd = full("mvhd", 0, i32(0, 0, 1000, dur, 0x10000), i16(0x100, 0), i32(0, 0), matrix, i32(0, 0, 0, 0, 0, 0, 2));
        return box("moov", mvhd, box("trak", tkhd, mdia));
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.writeBytes(p);
        return o.toByteArray();
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(i32(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] full(String type, int versionFlags, byte[]... parts) { return box(type, i32(versionFlags), cat(parts)); }

    private static byte[] i32(int... v) {
        byte[] b = new byte[v.length * 4];
        for (int k = 0; k < b.length; k++) b[k] = (byte) (v[k / 4] >> 24 - 8 * (k % 4));
        return b;
    }

    private static byte[] i16(int... v) {
        byte[] b = new byte[v.length * 2];
        for (int k = 0; k < b.length; k++) b[k] = (byte) (v[k / 2] >> 8 - 8 * (k % 2));
        return b;
    }

    /** 64x64 PNG: diagonal stripes in a colour derived from the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (x + y) / 8 % 2 == 0 ? rgb : rgb >> 1 & 0x7F7F7F);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }
}
