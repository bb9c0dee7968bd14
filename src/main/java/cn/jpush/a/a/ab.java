/*
 * Holds one protobuf-style message with 26 optional sub-message fields and writes out the ones
 * that are present. Each field's presence is one bit of b_3, from 0x1 for c up to 0x2000000 for B,
 * and the has-methods and both loops in a(e) and c() test the same bits in the same order. c()
 * sums a per-field value for each present field and caches it in D; a(e) calls c() first, then
 * writes each present field with its number. A shared instance built in the static block is
 * returned by a(), and ac() memoizes its answer in C.
 */
package cn.jpush.a.a;

import java.io.IOException;

/**
 * Protobuf message made of optional sub-messages; each bit of b_3 marks one field as present.
 */
public final class ab extends com.google.protobuf.jpush.h {
    /**
     * Shared instance: the static block fills its fields but leaves b_3 at 0, so no has-method
     * reports a field on it.
     */
    private static final ab a = new ab();
    ai A;
    as B;
    /**
     * Bit n (value 1 << n) marks the n-th field in static-block order, c first. Field numbers
     * follow the bits for 1 to 16, then skip: bit 16 is field 18, bit 19 is field 23, bit 20 is
     * field 31 and bit 25 is field 36.
     */
    int b_3;
    bl c;
    bn d_2;
    bi e_2;
    be f_3;
    d g;
    h h_2;
    j i;
    o j_2;
    s k;
    m l;
    q m_2;
    u n;
    ba o_2;
    aq p;
    bc q_2;
    ay r;
    b s_2;
    f t;
    af u_2;
    bp v;
    am w;
    aw x;
    ak y;
    au z;
    /**
     * Memo for ac(): -1 means not yet checked, 1 means true, and any other value means false.
     */
    private byte C = -1;
    /**
     * Cached result of c(), where -1 means not yet computed. It is never reset, so b_3 and the
     * fields must not change once c() has run.
     */
    private int D = -1;

    static {
        // Each field of the shared instance starts from its own type's static a().
        a.c = bl.a();
        a.d_2 = bn.a();
        a.e_2 = bi.a();
        a.f_3 = be.a();
        a.g = d.a();
        a.h_2 = h.a();
        a.i = j.a();
        a.j_2 = o.a();
        a.k = s.a();
        a.l = m.a();
        a.m_2 = q.a();
        a.n = u.a();
        a.o_2 = ba.a();
        a.p = aq.a();
        a.q_2 = bc.a();
        a.r = ay.a();
        a.s_2 = b.a();
        a.t = f.a();
        a.u_2 = af.a();
        a.v = bp.a();
        a.w = am.a();
        a.x = aw.a();
        a.y = ak.a();
        a.z = au.a();
        a.A = ai.a();
        a.B = as.a();
    }

    /**
     * Private and called only to build the shared instance, which keeps the default b_3 of 0.
     */
    private ab() {}

    private ab(ac ac1) {
        super((byte) 0);
    }

    /**
     * Package-level entry that ignores its byte argument and hands off to the private constructor.
     */
    ab(ac ac1, byte b1) {
        this(ac1);
    }

    public static ab a() {
        return a;
    }

    public static ac a(ab ab1) {
        return ac.access$3900().a(ab1);
    }

    public static ac ad() {
        return ac.access$3900();
    }

    /**
     * Method names do not match field names: A() tests bit 0x1000, the flag of o_2 (field 13) that
     * B() returns, while field A's own flag is tested by Y().
     */
    public final boolean A() {
        return (b_3 & 0x1000) == 4096;
    }

    public final ba B() {
        return o_2;
    }

    public final boolean C() {
        return (b_3 & 0x2000) == 8192;
    }

    public final aq D() {
        return p;
    }

    public final boolean E() {
        return (b_3 & 0x4000) == 16384;
    }

    public final bc F() {
        return q_2;
    }

    public final boolean G() {
        return (b_3 & 0x8000) == 32768;
    }

    public final ay H() {
        return r;
    }

    /**
     * Bit 16 maps to field 18, not 17; this is the first place where bit position and field number
     * drift apart.
     */
    public final boolean I() {
        return (b_3 & 0x10000) == 65536;
    }

    public final b J() {
        return s_2;
    }

    public final boolean K() {
        return (b_3 & 0x20000) == 131072;
    }

    public final f L() {
        return t;
    }

    public final boolean M() {
        return (b_3 & 0x40000) == 262144;
    }

    public final af N() {
        return u_2;
    }

    /**
     * Bit 19 (0x80000) marks v, which is written as field 23.
     */
    public final boolean O() {
        return (b_3 & 0x80000) == 524288;
    }

    public final bp P() {
        return v;
    }

    /**
     * Bit 20 marks w, which jumps to field 31.
     */
    public final boolean Q() {
        return (b_3 & 0x100000) == 1048576;
    }

    public final am R() {
        return w;
    }

    public final boolean S() {
        return (b_3 & 0x200000) == 2097152;
    }

    public final aw T() {
        return x;
    }

    public final boolean U() {
        return (b_3 & 0x400000) == 4194304;
    }

    public final ak V() {
        return y;
    }

    public final boolean W() {
        return (b_3 & 0x800000) == 8388608;
    }

    public final au X() {
        return z;
    }

    public final boolean Y() {
        return (b_3 & 0x1000000) == 16777216;
    }

    public final ai Z() {
        return A;
    }

    /**
     * Calls c() first so that D is filled before anything is written, then writes each present
     * field in bit order with its field number; absent fields produce no output. Example: with b_3
     * = 0x10001 only c (field 1) and s_2 (field 18) are written.
     */
    @Override
    public final void a(com.google.protobuf.jpush.e e1) throws IOException {
        c();
        if ((b_3 & 1) == 1) {
            e1.a(1, this.c);
        }
        if ((b_3 & 2) == 2) {
            e1.a(2, d_2);
        }
        if ((b_3 & 4) == 4) {
            e1.a(3, e_2);
        }
        if ((b_3 & 8) == 8) {
            e1.a(4, f_3);
        }
        if ((b_3 & 0x10) == 16) {
            e1.a(5, g);
        }
        if ((b_3 & 0x20) == 32) {
            e1.a(6, h_2);
        }
        if ((b_3 & 0x40) == 64) {
            e1.a(7, i);
        }
        if ((b_3 & 0x80) == 128) {
            e1.a(8, j_2);
        }
        if ((b_3 & 0x100) == 256) {
            e1.a(9, k);
        }
        if ((b_3 & 0x200) == 512) {
            e1.a(10, l);
        }
        if ((b_3 & 0x400) == 1024) {
            e1.a(11, m_2);
        }
        if ((b_3 & 0x800) == 2048) {
            e1.a(12, n);
        }
        if ((b_3 & 0x1000) == 4096) {
            e1.a(13, o_2);
        }
        if ((b_3 & 0x2000) == 8192) {
            e1.a(14, p);
        }
        if ((b_3 & 0x4000) == 16384) {
            e1.a(15, q_2);
        }
        if ((b_3 & 0x8000) == 32768) {
            e1.a(16, r);
        }
        if ((b_3 & 0x10000) == 65536) {
            e1.a(18, s_2);
        }
        if ((b_3 & 0x20000) == 131072) {
            e1.a(19, t);
        }
        if ((b_3 & 0x40000) == 262144) {
            e1.a(20, u_2);
        }
        if ((b_3 & 0x80000) == 524288) {
            e1.a(23, v);
        }
        if ((b_3 & 0x100000) == 1048576) {
            e1.a(31, w);
        }
        if ((b_3 & 0x200000) == 2097152) {
            e1.a(32, x);
        }
        if ((b_3 & 0x400000) == 4194304) {
            e1.a(33, y);
        }
        if ((b_3 & 0x800000) == 8388608) {
            e1.a(34, z);
        }
        if ((b_3 & 0x1000000) == 16777216) {
            e1.a(35, A);
        }
        if ((b_3 & 0x2000000) == 33554432) {
            e1.a(36, B);
        }
    }

    /**
     * 0x2000000 is the highest bit in use and marks B, field 36.
     */
    public final boolean aa() {
        return (b_3 & 0x2000000) == 33554432;
    }

    public final as ab() {
        return B;
    }

    /**
     * The first call finds C at -1, stores 1 and returns true. Within this class C only ever
     * becomes 1, and no field is inspected.
     */
    public final boolean ac() {
        boolean z = true;
        byte b1 = C;
        if (b1 != -1) {
            if (b1 != 1) {
                z = false;
            }
        } else {
            C = 1;
        }
        return z;
    }

    /**
     * Bit 0x1 marks c, field 1.
     */
    public final boolean b() {
        return (b_3 & 1) == 1;
    }

    /**
     * Returns D at once if it is already computed. Otherwise adds e.b(number, field) for each
     * present field in bit order and stores the sum. With b_3 = 0 the sum is 0, which is cached
     * like any other value.
     */
    @Override
    public final int c() {
        int i = D;
        if (i == -1) {
            i = 0;
            if ((b_3 & 1) == 1) {
                i = com.google.protobuf.jpush.e.b(1, c) + 0;
            }
            if ((b_3 & 2) == 2) {
                i += com.google.protobuf.jpush.e.b(2, d_2);
            }
            if ((b_3 & 4) == 4) {
                i += com.google.protobuf.jpush.e.b(3, e_2);
            }
            if ((b_3 & 8) == 8) {
                i += com.google.protobuf.jpush.e.b(4, f_3);
            }
            if ((b_3 & 0x10) == 16) {
                i += com.google.protobuf.jpush.e.b(5, g);
            }
            if ((b_3 & 0x20) == 32) {
                i += com.google.protobuf.jpush.e.b(6, h_2);
            }
            if ((b_3 & 0x40) == 64) {
                i += com.google.protobuf.jpush.e.b(7, this.i);
            }
            if ((b_3 & 0x80) == 128) {
                i += com.google.protobuf.jpush.e.b(8, j_2);
            }
            if ((b_3 & 0x100) == 256) {
                i += com.google.protobuf.jpush.e.b(9, k);
            }
            if ((b_3 & 0x200) == 512) {
                i += com.google.protobuf.jpush.e.b(10, l);
            }
            if ((b_3 & 0x400) == 1024) {
                i += com.google.protobuf.jpush.e.b(11, m_2);
            }
            if ((b_3 & 0x800) == 2048) {
                i += com.google.protobuf.jpush.e.b(12, n);
            }
            if ((b_3 & 0x1000) == 4096) {
                i += com.google.protobuf.jpush.e.b(13, o_2);
            }
            if ((b_3 & 0x2000) == 8192) {
                i += com.google.protobuf.jpush.e.b(14, p);
            }
            if ((b_3 & 0x4000) == 16384) {
                i += com.google.protobuf.jpush.e.b(15, q_2);
            }
            if ((b_3 & 0x8000) == 32768) {
                i += com.google.protobuf.jpush.e.b(16, r);
            }
            if ((b_3 & 0x10000) == 65536) {
                i += com.google.protobuf.jpush.e.b(18, s_2);
            }
            if ((b_3 & 0x20000) == 131072) {
                i += com.google.protobuf.jpush.e.b(19, t);
            }
            if ((b_3 & 0x40000) == 262144) {
                i += com.google.protobuf.jpush.e.b(20, u_2);
            }
            if ((b_3 & 0x80000) == 524288) {
                i += com.google.protobuf.jpush.e.b(23, v);
            }
            if ((b_3 & 0x100000) == 1048576) {
                i += com.google.protobuf.jpush.e.b(31, w);
            }
            if ((b_3 & 0x200000) == 2097152) {
                i += com.google.protobuf.jpush.e.b(32, x);
            }
            if ((b_3 & 0x400000) == 4194304) {
                i += com.google.protobuf.jpush.e.b(33, y);
            }
            if ((b_3 & 0x800000) == 8388608) {
                i += com.google.protobuf.jpush.e.b(34, z);
            }
            if ((b_3 & 0x1000000) == 16777216) {
                i += com.google.protobuf.jpush.e.b(35, A);
            }
            if ((b_3 & 0x2000000) == 33554432) {
                i += com.google.protobuf.jpush.e.b(36, B);
            }
            D = i;
        }
        return i;
    }

    /**
     * Getters return the field whether or not its bit is set; on the shared instance that is the
     * value from the static block.
     */
    public final bl d() {
        return c;
    }

    public final boolean e() {
        return (b_3 & 2) == 2;
    }

    public final bn f() {
        return d_2;
    }

    public final boolean g() {
        return (b_3 & 4) == 4;
    }

    public final bi h() {
        return e_2;
    }

    public final boolean i() {
        return (b_3 & 8) == 8;
    }

    public final be j() {
        return f_3;
    }

    public final boolean k() {
        return (b_3 & 0x10) == 16;
    }

    public final d l() {
        return g;
    }

    public final boolean m() {
        return (b_3 & 0x20) == 32;
    }

    public final h n() {
        return h_2;
    }

    public final boolean o() {
        return (b_3 & 0x40) == 64;
    }

    public final j p() {
        return i;
    }

    public final boolean q() {
        return (b_3 & 0x80) == 128;
    }

    public final o r() {
        return j_2;
    }

    public final boolean s() {
        return (b_3 & 0x100) == 256;
    }

    public final s t() {
        return k;
    }

    public final boolean u() {
        return (b_3 & 0x200) == 512;
    }

    public final m v() {
        return l;
    }

    public final boolean w() {
        return (b_3 & 0x400) == 1024;
    }

    public final q x() {
        return m_2;
    }

    /**
     * 0x800 is bit 11, the flag for n (field 12), which z() returns.
     */
    public final boolean y() {
        return (b_3 & 0x800) == 2048;
    }

    public final u z() {
        return n;
    }
}
