/*
 * Runs a fixed boolean circuit over the numbered words held in a CipherState and rewrites many of
 * them in place. BitslicePermutation keeps the state it was built with, and its transform method
 * is one straight-line run of AND, OR, XOR and AND-NOT steps with no branch or loop. Some words
 * are scratch values, reassigned many times with unrelated meanings. Others are changed only by
 * XOR with a computed term and so still hold a result when the call returns. Each step reads words
 * written by earlier steps, so the order of statements is part of the result, and the caller must
 * load the state before calling.
 */
package unnamed;

/**
 * Implements BlockTransform entirely through the words of the CipherState given at construction.
 * Two instances built on the same state change the same words.
 */
final class BitslicePermutation implements BlockTransform
{
    /**
     * The reference is kept as passed in. Words written by transform stay in this object after the
     * call returns and are visible to any other holder of it.
     */
    final CipherState state;

    /**
     * A null state is not rejected here. It only fails with a NullPointerException at the first
     * field access in transform.
     */
    BitslicePermutation(CipherState cipherState)
    {
        this.state = cipherState;
    }

    /**
     * Every step combines two words with AND, OR, XOR or AND-NOT, so each bit of a result depends
     * only on the same bit of its operands. Words such as t29, t45, t53 and t103 are read before
     * this call assigns them, so whatever they held on entry acts as input. No step depends on the
     * values being processed to choose what runs next.
     */
    @Override
    public void transform(byte[] input, byte[] output)
    {
        // Bitsliced boolean circuit over the words held in the shared state;
        // the byte arrays are neither read nor written here.
        this.state.t118 = this.state.t29 & ~this.state.t45;
        // Must run before the next line, which reuses t118 as scratch; t149 keeps t29 & ~t45
        // folded in by XOR.
        this.state.t149 ^= this.state.t118;
        this.state.t118 = this.state.t53 | this.state.t45;
        this.state.t118 ^= this.state.t103;
        // t88 keeps t45 ^ t29 untouched until it is read again near the end of the first half,
        // after t37 has been updated.
        this.state.t88 = this.state.t45 ^ this.state.t29;
        this.state.t141 = this.state.t88 ^ this.state.t53;
        this.state.t77 = this.state.t88 & ~this.state.t53;
        this.state.t139 = this.state.t45 & this.state.t29;
        // Together with the next line this gives (a & ~b) ^ a, which equals a & b, so t140 ends as
        // t45 & t29 & t53. With t45 = 1100, t29 = 1010 and t53 = 1001, t139 is 1000 and t140 is
        // 1000.
        this.state.t140 = this.state.t139 & ~this.state.t53;
        this.state.t140 ^= this.state.t139;
        // t159 and t112 (two lines down) start from the same OR; only t159 is then XORed with the
        // entry value of t103.
        this.state.t159 = this.state.t53 | this.state.t139;
        this.state.t159 ^= this.state.t103;
        this.state.t112 = this.state.t53 | this.state.t139;
        this.state.t104 = this.state.t29 & ~this.state.t139;
        this.state.t67 = this.state.t53 | this.state.t104;
        this.state.t67 ^= this.state.t103;
        // The same t139 & ~t53 is computed again for t129 two lines down; each copy is then XORed
        // with a different word.
        this.state.t164 = this.state.t139 & ~this.state.t53;
        this.state.t164 ^= this.state.t45;
        this.state.t129 = this.state.t139 & ~this.state.t53;
        this.state.t129 ^= this.state.t29;
        // Reads the entry values of t82 and t99; t99 is only assigned later, so swapping these
        // steps with that later write would change t82.
        this.state.t82 &= ~this.state.t34;
        this.state.t82 ^= this.state.t99;
        this.state.t72 |= this.state.t34;
        this.state.t72 ^= this.state.t100;
        // t72 is replaced by t50 masked with the complement of what it held, so bits set in the
        // earlier t72 clear the matching bits of t50.
        this.state.t72 = this.state.t50 & ~this.state.t72;
        this.state.t72 ^= this.state.t82;
        this.state.t7 ^= this.state.t72;
        // The earlier t72 has already been folded into t7, so t72 is free to hold a new term here.
        this.state.t72  = this.state.t26 & this.state.t34;
        this.state.t72 ^= this.state.t2;
        // XOR chain: each word is XORed with the word just updated, so t25 on the fourth step
        // absorbs the new t85, which already holds the new t73, t133 and t72.
        this.state.t133 ^= this.state.t72;
        this.state.t73 ^= this.state.t133;
        this.state.t85 ^= this.state.t73;
        this.state.t25 ^= this.state.t85;
        // t85, t73 and t133 are overwritten only after their use in the chain above; moving these
        // lines up would feed the new values into t25.
        this.state.t85 = this.state.t17 & ~this.state.t25;
        this.state.t73 = this.state.t25 | this.state.t17;
        // With the next line this is (t25 | t17) ^ t17, which equals t25 & ~t17. For t25 = 1010
        // and t17 = 0110 the OR is 1110 and the XOR gives 1000.
        this.state.t133 = this.state.t25 | this.state.t17;
        this.state.t133 ^= this.state.t17;
        this.state.t133 = this.state.t33 & ~this.state.t133;

        this.state.t133 = this.state.t133 & ~this.state.t9;

        // Uses t25 as updated by the chain above; t106 is later XORed with the t155 term before
        // being folded into t0.
        this.state.t106 |= this.state.t25;
        // Reads the entry value of t155, which is reassigned a few lines down to t33 & ~t117.
        this.state.t117 &= ~this.state.t34;
        this.state.t117 ^= this.state.t155;
        this.state.t132 ^= this.state.t117;
        this.state.t57 ^= this.state.t132;
        // t132 takes a new meaning, t57 & t41, using t57 just updated; the term it held is already
        // folded into t57.
        this.state.t132 = this.state.t57 & this.state.t41;
        this.state.t147 ^= this.state.t132;
        this.state.t147 |= this.state.t3;
        this.state.t147 ^= this.state.t57;
        // With the next line this is (t33 & t132) ^ t132, which equals t132 & ~t33.
        this.state.t117 = this.state.t33 & this.state.t132;
        this.state.t117 ^= this.state.t132;
        this.state.t102 ^= this.state.t117;
        this.state.t102 |= this.state.t25;
        // Since t132 still holds t57 & t41, this value reduces to t41 & ~t57. For t57 = 1100 and
        // t41 = 1010 it is 0010.
        this.state.t117 = this.state.t41 & ~this.state.t132;
        // t155 and t72 get the same value here; t72 is then narrowed by t3 while t155 waits to be
        // XORed with t66 further down.
        this.state.t155 = this.state.t33 & ~this.state.t117;
        this.state.t72 = this.state.t33 & ~this.state.t117;
        this.state.t72 = this.state.t3 & ~this.state.t72;
        this.state.t82 = this.state.t117 ^ this.state.t33;
        // With the next line t100 becomes t33 & t41 & ~t57.
        this.state.t100 = this.state.t41 & ~this.state.t57;
        this.state.t100 = this.state.t33 & this.state.t100;
        this.state.t99 = this.state.t3 & ~this.state.t100;
        this.state.t119 ^= this.state.t57;
        this.state.t74 = this.state.t119 | this.state.t3;
        this.state.t74 |= this.state.t25;
        this.state.t74 ^= this.state.t119;
        this.state.t74 |= this.state.t49;
        // t119 has been folded into t74 above, so it can now hold t33 & t57.
        this.state.t119 = this.state.t33 & this.state.t57;
        this.state.t56 = this.state.t119 & ~this.state.t3;
        this.state.t124 = this.state.t57 & ~this.state.t41;
        this.state.t154 ^= this.state.t124;
        this.state.t124 = this.state.t3 & this.state.t154;
        this.state.t124 |= this.state.t25;
        // t138 = t57 | t41 is read several times below before t66 is reassigned.
        this.state.t138 = this.state.t57 | this.state.t41;
        // These three steps use t66 as it was on entry; t66 is only reassigned to t57 ^ t41 a few
        // lines down, so the order matters.
        this.state.t66 ^= this.state.t138;
        this.state.t72 ^= this.state.t66;
        this.state.t102 ^= this.state.t72;
        this.state.t99 ^= this.state.t138;
        this.state.t99 = this.state.t99 & ~this.state.t25;
        this.state.t72 = this.state.t3 & ~this.state.t57;
        // From here t66 is t57 ^ t41 and serves as an operand for t81, t143, t155, t124 and t144.
        this.state.t66 = this.state.t57 ^ this.state.t41;
        // Builds t81 in layers, each AND or OR with t3, t25 or t49 masking the previous layer,
        // then folds the whole term into t105.
        this.state.t81 = this.state.t33 & this.state.t66;
        this.state.t81 ^= this.state.t117;
        this.state.t81 = this.state.t3 & ~this.state.t81;
        this.state.t81 ^= this.state.t119;
        this.state.t81 = this.state.t81 & ~this.state.t25;
        this.state.t81 ^= this.state.t56;
        this.state.t81 |= this.state.t49;
        this.state.t81 ^= this.state.t102;
        this.state.t105 ^= this.state.t81;
        this.state.t143 ^= this.state.t66;
        this.state.t143 ^= this.state.t3;
        // t155 still holds t33 & ~t117 here; after this step it goes into t106, and the word is
        // then reused for two more terms.
        this.state.t155 ^= this.state.t66;
        this.state.t155 = this.state.t155 & ~this.state.t3;
        this.state.t155 ^= this.state.t82;
        this.state.t106 ^= this.state.t155;
        this.state.t155 = this.state.t3 & this.state.t66;
        this.state.t155 ^= this.state.t82;
        this.state.t99 ^= this.state.t155;
        this.state.t155 = this.state.t33 & this.state.t66;
        this.state.t155 ^= this.state.t132;
        this.state.t155 |= this.state.t3;
        this.state.t155 ^= this.state.t154;
        // t124 is masked by t49 and combined with t106 before being folded into t0 by XOR.
        this.state.t124 ^= this.state.t155;
        this.state.t124 = this.state.t124 & ~this.state.t49;
        this.state.t124 ^= this.state.t106;
        this.state.t0 ^= this.state.t124;
        // t124 is rebuilt from scratch once its previous value sits in t0.
        this.state.t124 = this.state.t33 & ~this.state.t66;
        this.state.t124 ^= this.state.t138;
        this.state.t124 |= this.state.t3;
        this.state.t124 ^= this.state.t100;
        this.state.t124 = this.state.t124 & ~this.state.t25;
        this.state.t124 ^= this.state.t143;
        this.state.t74 ^= this.state.t124;
        this.state.t14 ^= this.state.t74;
        // The term built in t72 from here on is folded into t36.
        this.state.t144 ^= this.state.t66;
        this.state.t72 ^= this.state.t144;
        this.state.t72 |= this.state.t25;
        this.state.t72 ^= this.state.t147;
        this.state.t72 |= this.state.t49;
        this.state.t72 ^= this.state.t99;
        this.state.t36 ^= this.state.t72;
        // t72 = t6 | t36, using t36 just updated; it is held unchanged until it is XORed with t59
        // much further down.
        this.state.t72  = this.state.t6 | this.state.t36;
        // Uses the entry values of t130 and t59; the result goes into t48, which then masks
        // several words below.
        this.state.t59  = this.state.t130 | this.state.t59;
        this.state.t59 ^= this.state.t18;
        this.state.t48 ^= this.state.t59;
        // From here to the point where t48 is reassigned, t48 selects bits: each term ANDs t48
        // with a word or its complement before XOR with another entry value.
        this.state.t70 &= this.state.t48;
        this.state.t70 ^= this.state.t123;
        // t150 is ANDed against the complement of its own entry value, so its old bits clear the
        // matching bits of t48.
        this.state.t150 = this.state.t48 & ~this.state.t150;
        this.state.t150 ^= this.state.t122;
        this.state.t150 &= ~this.state.t86;
        this.state.t131 = this.state.t48 & ~this.state.t131;
        this.state.t131 ^= this.state.t153;
        this.state.t93 = this.state.t48 & ~this.state.t93;
        this.state.t93 ^= this.state.t114;
        this.state.t93 |= this.state.t86;
        this.state.t93 ^= this.state.t70;
        // t37 takes the XOR of the t93 term and is then read by most of the steps up to t16; it is
        // updated again much later, and reads before that see this value.
        this.state.t37 ^= this.state.t93;
        // Uses t7 as updated near the top; t7 is changed again near the end, so the reads here see
        // only the first update.
        this.state.t93 = this.state.t37 | this.state.t103;
        this.state.t93 ^= this.state.t157;
        this.state.t93 = this.state.t7 & ~this.state.t93;
        this.state.t141 ^= this.state.t37;
        this.state.t157 = this.state.t37 & ~this.state.t146;
        this.state.t157 ^= this.state.t140;
        // With the next line this is (t157 & t7) ^ t157, which equals t157 & ~t7, before t61 masks
        // its complement.
        this.state.t70 = this.state.t157 & this.state.t7;
        this.state.t70 ^= this.state.t157;
        this.state.t70 = this.state.t61 & ~this.state.t70;
        this.state.t112 = this.state.t37 | this.state.t112;
        this.state.t112 ^= this.state.t77;
        this.state.t112 = this.state.t7 & this.state.t112;
        this.state.t159 = this.state.t159 & ~this.state.t37;
        this.state.t159 ^= this.state.t89;
        this.state.t159 = this.state.t7 & ~this.state.t159;
        // Reads t118 as (t53 | t45) ^ t103 from the opening steps, which nothing has changed
        // since.
        this.state.t118 = this.state.t37 & ~this.state.t118;
        this.state.t118 ^= this.state.t146;
        this.state.t159 ^= this.state.t118;
        this.state.t158 = this.state.t158 & ~this.state.t37;
        this.state.t158 ^= this.state.t53;
        this.state.t93 ^= this.state.t158;
        this.state.t93  = this.state.t61 & this.state.t93;
        this.state.t140 = this.state.t140 & ~this.state.t37;
        this.state.t140 ^= this.state.t139;
        this.state.t140  = this.state.t7 & ~this.state.t140;
        this.state.t140 ^= this.state.t141;
        this.state.t93 ^= this.state.t140;
        // t2 is updated here and then read as an operand through the rest of the method.
        this.state.t2 ^= this.state.t93;
        // t93, t140 and t158 all get t135 | t2, and the lines after also set t141 = t135 & ~t2 and
        // t118 = (t2 | t135) ^ t135, which equals t2 & ~t135.
        this.state.t93  = this.state.t135 | this.state.t2;
        this.state.t140  = this.state.t135 | this.state.t2;
        this.state.t141  = this.state.t135 & ~this.state.t2;
        this.state.t158  = this.state.t135 | this.state.t2;
        this.state.t118  = this.state.t2 | this.state.t135;
        this.state.t118 ^= this.state.t135;
        // Reads the entry value of t103 one last time; t149 at this point is still t149 ^ (t29 &
        // ~t45) from the first lines.
        this.state.t103 |= this.state.t37;
        this.state.t103 ^= this.state.t149;
        this.state.t67 |= this.state.t37;
        this.state.t67 ^= this.state.t146;
        this.state.t112 ^= this.state.t67;
        this.state.t67 = this.state.t21 & ~this.state.t37;
        this.state.t146 = this.state.t146 & ~this.state.t37;
        this.state.t146 ^= this.state.t164;
        // t149 and t89 both take t21 & t164 on the next lines; the line after then narrows t164 to
        // t37 & ~t5.
        this.state.t164  = this.state.t37 | this.state.t5;
        this.state.t149  = this.state.t21 & this.state.t164;
        this.state.t89  = this.state.t21 & this.state.t164;
        this.state.t164  = this.state.t164 & ~this.state.t5;
        this.state.t149 ^= this.state.t164;
        this.state.t149 = this.state.t29 & ~this.state.t149;
        this.state.t164  = this.state.t21 & ~this.state.t37;
        this.state.t157  = this.state.t21 & this.state.t37;
        this.state.t114  = this.state.t5 & ~this.state.t37;
        this.state.t89 ^= this.state.t114;
        this.state.t101 ^= this.state.t89;
        this.state.t101  = this.state.t84 & this.state.t101;
        this.state.t114  = this.state.t21 & this.state.t114;
        this.state.t114  = this.state.t5 ^ this.state.t114;
        // t89 is reassigned to t37 & t5 only after its earlier value was XORed into t101.
        this.state.t89  = this.state.t37 & this.state.t5;
        this.state.t157 ^= this.state.t89;
        this.state.t157 = this.state.t29 & ~this.state.t157;
        this.state.t157 ^= this.state.t114;
        this.state.t153  = this.state.t21 & this.state.t89;
        this.state.t153  = this.state.t29 & ~this.state.t153;
        this.state.t153 ^= this.state.t120;
        this.state.t101 ^= this.state.t153;
        // t153 must read t101 before the next line replaces t101 with t121 & t101; reversing them
        // would give t153 the narrowed value.
        this.state.t153  = this.state.t101 | this.state.t121;
        this.state.t101  = this.state.t121 & this.state.t101;
        this.state.t120  = this.state.t21 & ~this.state.t89;
        this.state.t120  = this.state.t29 & ~this.state.t120;
        // The same t21 & ~t89 as two lines up, kept in t122 so it can be XORed with t37 while t120
        // is masked by t29.
        this.state.t122  = this.state.t21 & ~this.state.t89;
        this.state.t122 ^= this.state.t37;
        this.state.t96 ^= this.state.t122;
        this.state.t96  = this.state.t84 & ~this.state.t96;
        this.state.t164 ^= this.state.t89;
        this.state.t122  = this.state.t29 & this.state.t164;
        this.state.t122 ^= this.state.t114;
        this.state.t122  = this.state.t84 & ~this.state.t122;
        this.state.t164  = this.state.t29 & this.state.t164;
        this.state.t89  = this.state.t5 & ~this.state.t89;
        this.state.t67 ^= this.state.t89;
        this.state.t164 ^= this.state.t67;
        this.state.t164  = this.state.t84 & ~this.state.t164;
        this.state.t164 ^= this.state.t157;
        this.state.t89  = this.state.t21 & ~this.state.t89;
        this.state.t89 ^= this.state.t37;
        this.state.t149 ^= this.state.t89;
        this.state.t96 ^= this.state.t149;
        this.state.t149  = this.state.t96 | this.state.t121;
        this.state.t149 ^= this.state.t164;
        this.state.t149 ^= this.state.t48;
        this.state.t158  = this.state.t149 & ~this.state.t158;
        this.state.t96  = this.state.t121 & this.state.t96;
        this.state.t96 ^= this.state.t164;
        // t34 is updated here; the reads near the top used its entry value and every later read
        // sees this one.
        this.state.t34 ^= this.state.t96;
        // t118 holds t2 & ~t135 here, so t96 becomes t2 & ~t135 & ~t34.
        this.state.t96  = this.state.t118 & ~this.state.t34;
        this.state.t120 ^= this.state.t89;
        this.state.t122 ^= this.state.t120;
        this.state.t101 ^= this.state.t122;
        this.state.t52 ^= this.state.t101;
        this.state.t153 ^= this.state.t122;
        this.state.t62 ^= this.state.t153;
        // With the next line this is (t62 & ~t0) ^ t0, which equals t62 | t0. For t62 = 1100 and
        // t0 = 1010 it gives 1110.
        this.state.t153  = this.state.t62 & ~this.state.t0;
        this.state.t153 ^= this.state.t0;
        this.state.t122  = this.state.t62 & this.state.t0;
        // Reads t88 as t45 ^ t29 from the start; the result passes through t70 into t22.
        this.state.t88  = this.state.t37 | this.state.t88;
        this.state.t88 ^= this.state.t129;
        this.state.t88 = this.state.t7 & ~this.state.t88;
        this.state.t88 ^= this.state.t146;
        this.state.t70 ^= this.state.t88;
        this.state.t22 ^= this.state.t70;
        // Reads the entry value of t98 before t98 is reused for t4 & t20 below.
        this.state.t98  = this.state.t37 | this.state.t98;
        this.state.t98 ^= this.state.t77;
        this.state.t98 = this.state.t7 & ~this.state.t98;
        this.state.t98 ^= this.state.t104;
        this.state.t98 = this.state.t61 & ~this.state.t98;
        this.state.t98 ^= this.state.t112;
        this.state.t4 ^= this.state.t98;
        // Builds the combinations of t4 and t20: t98 = t4 & t20, t112 and t70 = t20 & ~t4, t104
        // and t101 = t4 & ~t20, t146 = XOR, t129 = OR. For t4 = 1100 and t20 = 1010 these are
        // 1000, 0010, 0100, 0110 and 1110.
        this.state.t98  = this.state.t4 & this.state.t20;
        this.state.t112  = this.state.t20 & ~this.state.t98;
        this.state.t104  = this.state.t4 & ~this.state.t20;
        this.state.t77  = this.state.t104 & ~this.state.t36;
        this.state.t70  = this.state.t20 & ~this.state.t4;
        this.state.t88  = this.state.t36 & this.state.t70;
        this.state.t146  = this.state.t4 ^ this.state.t20;
        this.state.t129  = this.state.t20 | this.state.t4;
        this.state.t101  = this.state.t129 & ~this.state.t20;
        this.state.t139  = this.state.t37 | this.state.t139;
        this.state.t139 ^= this.state.t113;
        this.state.t139  = this.state.t139 & this.state.t7;
        this.state.t139 ^= this.state.t103;
        this.state.t139  = this.state.t139 & this.state.t61;
        this.state.t139 ^= this.state.t159;
        this.state.t16 ^= this.state.t139;
        // Reads the entry values of t107 and t13 against t48, then ORs in t86.
        this.state.t107 = this.state.t48 & ~this.state.t107;
        this.state.t107 ^= this.state.t13;
        this.state.t107  = this.state.t86 | this.state.t107;
        this.state.t111  = this.state.t48 & this.state.t111;
        this.state.t111 ^= this.state.t110;
        this.state.t150 ^= this.state.t111;
        this.state.t15 ^= this.state.t150;
        // t150 = t15 ^ t39 uses t15 just updated; the result goes into t71 through the next steps.
        this.state.t150  = this.state.t15 ^ this.state.t39;
        this.state.t111  = this.state.t150 & this.state.t31;
        this.state.t111 ^= this.state.t151;
        this.state.t71 ^= this.state.t111;
        this.state.t111  = this.state.t15 & ~this.state.t61;
        // Because t111 is t15 & ~t61, this OR equals t61 | t15.
        this.state.t151  = this.state.t61 | this.state.t111;
        this.state.t151  = this.state.t151 & ~this.state.t39;
        // With the next line this is (t111 & ~t39) ^ t111, which equals t111 & t39, then masked by
        // t31.
        this.state.t110  = this.state.t111 & ~this.state.t39;
        this.state.t110 ^= this.state.t111;
        this.state.t110  = this.state.t110 & this.state.t31;
        this.state.t13   = this.state.t111 ^ this.state.t39;
        this.state.t13   = this.state.t31 & this.state.t13;
        this.state.t111  = this.state.t39 | this.state.t111;
        this.state.t139  = this.state.t15 ^ this.state.t61;
        this.state.t136 ^= this.state.t139;
        this.state.t159  = this.state.t15 & ~this.state.t39;
        this.state.t68 ^= this.state.t159;
        this.state.t68  = this.state.t68 & ~this.state.t23;
        this.state.t159  = this.state.t15 & ~this.state.t39;
        this.state.t159 ^= this.state.t139;
        this.state.t159  = this.state.t159 & this.state.t31;
        this.state.t159 ^= this.state.t151;
        this.state.t159  = this.state.t23 | this.state.t159;
        this.state.t151  = this.state.t15 | this.state.t61;
        this.state.t103  = this.state.t31 & ~this.state.t151;
        this.state.t103 ^= this.state.t150;
        this.state.t79 ^= this.state.t103;
        this.state.t151  = this.state.t39 | this.state.t151;
        this.state.t151 ^= this.state.t15;
        // t103 = t61 & ~t15; the next line then gives t150 = t61 & t15 before t39 and t103 are
        // applied.
        this.state.t103  = this.state.t61 & ~this.state.t15;
        this.state.t150  = this.state.t61 & ~this.state.t103;
        this.state.t150  = this.state.t39 | this.state.t150;
        this.state.t150 ^= this.state.t103;
        this.state.t150  = this.state.t31 & this.state.t150;
        this.state.t150 ^= this.state.t139;
        this.state.t160 ^= this.state.t150;
        this.state.t76 ^= this.state.t103;
        this.state.t76  = this.state.t76 & ~this.state.t23;
        this.state.t76 ^= this.state.t110;
        this.state.t76 = this.state.t7 & ~this.state.t76;
        this.state.t76 ^= this.state.t79;
        this.state.t32 ^= this.state.t76;
        // Builds combinations of t32 and t16: t76 = t32 & ~t16, t79 and t150 = t32 & t16, t113 and
        // t89 = t32 | t16, t120 = t16 & ~t32, t164 = t16 ^ t32.
        this.state.t76 = this.state.t32 & ~this.state.t16;
        this.state.t79 = this.state.t32 & ~this.state.t76;
        this.state.t110 = this.state.t0 | this.state.t32;
        this.state.t150 = this.state.t32 & this.state.t16;
        this.state.t139 = this.state.t150 & this.state.t0;
        this.state.t113 = this.state.t16 | this.state.t32;
        this.state.t120 = this.state.t16 & ~this.state.t32;
        this.state.t89 = this.state.t120 | this.state.t32;
        this.state.t164 = this.state.t16 ^ this.state.t32;
        this.state.t157 = this.state.t0 | this.state.t164;
        // t103 still holds t61 & ~t15 from above, so this adds t39 to it before it goes into t13.
        this.state.t103 = this.state.t39 | this.state.t103;
        this.state.t13 ^= this.state.t103;
        this.state.t142 ^= this.state.t13;
        this.state.t142  = this.state.t7 & this.state.t142;
        this.state.t142 ^= this.state.t160;
        // t50 is updated here; the read near the top used its entry value, and later reads see
        // this one.
        this.state.t50 ^= this.state.t142;
        this.state.t142  = this.state.t15 & this.state.t61;
        this.state.t111 ^= this.state.t142;
        this.state.t111  = this.state.t31 | this.state.t111;
        this.state.t111 ^= this.state.t128;
        this.state.t94 ^= this.state.t111;
        this.state.t94  = this.state.t94 & this.state.t7;
        this.state.t94 ^= this.state.t71;
        this.state.t28 ^= this.state.t94;
        // Builds combinations of t28, t6 and t36: t94 = t36 & ~(t28 | t6), t71 = t28 | t36, t111 =
        // t28 | t6, t13 = t6 & ~t28, and t160 and t128 = t6 & ~t28 & ~t36.
        this.state.t94  = this.state.t28 | this.state.t6;
        this.state.t94  = this.state.t36 & ~this.state.t94;
        this.state.t71  = this.state.t28 | this.state.t36;
        this.state.t111  = this.state.t28 | this.state.t6;
        this.state.t128  = this.state.t6 & ~this.state.t28;
        this.state.t160  = this.state.t128 & ~this.state.t36;
        this.state.t128  = this.state.t128 & ~this.state.t36;
        this.state.t13   = this.state.t6 & ~this.state.t28;
        // t142 still holds t15 & t61; clearing the t39 bits gives the term used for both t103 and,
        // by complement, the next t142.
        this.state.t142  = this.state.t142 & ~this.state.t39;
        this.state.t103  = this.state.t142 & this.state.t31;
        this.state.t103 ^= this.state.t136;
        this.state.t68 ^= this.state.t103;
        this.state.t68  = this.state.t7 & ~this.state.t68;
        this.state.t142  = this.state.t31 & ~this.state.t142;
        this.state.t142 ^= this.state.t151;
        this.state.t159 ^= this.state.t142;
        this.state.t68 ^= this.state.t159;
        this.state.t54 ^= this.state.t68;
        this.state.t68  = this.state.t54 & ~this.state.t0;
        this.state.t115  = this.state.t48 & ~this.state.t115;
        this.state.t115 ^= this.state.t95;
        this.state.t107 ^= this.state.t115;
        this.state.t19 ^= this.state.t107;
        // From here t19 is the selector: most terms AND a word with ~t19 or OR it with t19, then
        // mask the result by t11, t57 or t27.
        this.state.t107  = this.state.t3 & ~this.state.t19;
        this.state.t107 ^= this.state.t134;
        this.state.t107  = this.state.t107 & ~this.state.t11;
        // Reads the entry values of t162 and t91; t91 is only reassigned a few dozen lines down.
        this.state.t162 |= this.state.t19;
        this.state.t162 ^= this.state.t91;
        this.state.t162 ^= this.state.t11;
        this.state.t115  = this.state.t92 & ~this.state.t19;
        this.state.t115 ^= this.state.t116;
        this.state.t95  = this.state.t19 | this.state.t91;
        this.state.t95 ^= this.state.t3;
        this.state.t108 ^= this.state.t95;
        this.state.t95  = this.state.t35 & ~this.state.t19;
        this.state.t95 ^= this.state.t92;
        this.state.t95  = this.state.t95 & this.state.t11;
        this.state.t159  = this.state.t19 | this.state.t35;
        this.state.t159 ^= this.state.t91;
        this.state.t159  = this.state.t11 | this.state.t159;
        this.state.t142  = this.state.t19 | this.state.t35;
        this.state.t151  = this.state.t116 ^ this.state.t19;
        this.state.t151  = this.state.t11 & ~this.state.t151;
        this.state.t151 ^= this.state.t142;
        this.state.t151  = this.state.t57 | this.state.t151;
        this.state.t142  = this.state.t3 & ~this.state.t19;
        this.state.t142  = this.state.t11 | this.state.t142;
        // With the next line this is (t134 & ~t19) ^ t134, which equals t134 & t19. For t134 =
        // 1100 and t19 = 1010 the result is 1000.
        this.state.t103  = this.state.t134 & ~this.state.t19;
        this.state.t103 ^= this.state.t134;
        this.state.t126 ^= this.state.t103;
        this.state.t126  = this.state.t57 | this.state.t126;
        this.state.t107 ^= this.state.t103;
        this.state.t107  = this.state.t57 | this.state.t107;
        this.state.t95 ^= this.state.t103;
        this.state.t95  = this.state.t95 & ~this.state.t57;
        this.state.t95 ^= this.state.t19;
        this.state.t95  = this.state.t27 & ~this.state.t95;
        this.state.t161 ^= this.state.t103;
        // t103 is free to hold t11 | t19 because its earlier value has been folded into t126,
        // t107, t95 and t161.
        this.state.t103  = this.state.t11 | this.state.t19;
        this.state.t151 ^= this.state.t103;
        this.state.t151  = this.state.t27 & ~this.state.t151;
        this.state.t103  = this.state.t116 & ~this.state.t19;
        this.state.t103 ^= this.state.t35;
        this.state.t103  = this.state.t103 & this.state.t11;
        this.state.t103 ^= this.state.t35;
        this.state.t103  = this.state.t57 | this.state.t103;
        this.state.t136  = this.state.t19 | this.state.t91;
        this.state.t134  = this.state.t134 & ~this.state.t19;
        this.state.t134 ^= this.state.t92;
        this.state.t75 ^= this.state.t134;
        this.state.t75  = this.state.t75 & ~this.state.t57;
        this.state.t75 ^= this.state.t162;
        this.state.t162  = this.state.t125 & ~this.state.t19;
        this.state.t162 ^= this.state.t3;
        this.state.t162  = this.state.t162 & this.state.t11;
        this.state.t162 ^= this.state.t136;
        this.state.t126 ^= this.state.t162;
        // t116 is narrowed by ~t19 only after the reads of its entry value above.
        this.state.t116  = this.state.t116 & ~this.state.t19;
        this.state.t116 ^= this.state.t91;
        this.state.t91  = this.state.t11 & ~this.state.t116;
        this.state.t91 ^= this.state.t115;
        this.state.t103 ^= this.state.t91;
        this.state.t151 ^= this.state.t103;
        this.state.t42 ^= this.state.t151;
        this.state.t142 ^= this.state.t116;
        this.state.t107 ^= this.state.t142;
        this.state.t95 ^= this.state.t107;
        this.state.t38 ^= this.state.t95;
        this.state.t163  = this.state.t19 | this.state.t163;
        this.state.t163 ^= this.state.t125;
        this.state.t159 ^= this.state.t163;
        this.state.t159  = this.state.t159 & ~this.state.t57;
        this.state.t159 ^= this.state.t161;
        this.state.t159  = this.state.t27 & ~this.state.t159;
        this.state.t159 ^= this.state.t126;
        this.state.t24 ^= this.state.t159;
        // t159 = t2 | t24; XORing it into t93 (still t135 | t2) gives (t135 | t2) ^ (t2 | t24).
        this.state.t159  = this.state.t2 | this.state.t24;
        this.state.t93 ^= this.state.t159;
        this.state.t158 ^= this.state.t93;
        this.state.t158  = this.state.t32 & ~this.state.t158;
        // With the next line t159 becomes t149 | t135 | t2 | t24.
        this.state.t159  = this.state.t135 | this.state.t159;
        this.state.t159  = this.state.t149 | this.state.t159;
        // t89 still holds t16 | t32, so this gives (t24 & (t16 | t32)) ^ t32.
        this.state.t89  = this.state.t24 & this.state.t89;
        this.state.t89 ^= this.state.t32;
        this.state.t126  = this.state.t135 | this.state.t24;
        this.state.t161  = this.state.t24 & this.state.t120;
        this.state.t125  = this.state.t2 ^ this.state.t24;
        this.state.t95  = this.state.t149 | this.state.t125;
        this.state.t107  = this.state.t125 & ~this.state.t135;
        this.state.t107 ^= this.state.t2;
        this.state.t142  = this.state.t125 ^ this.state.t135;
        this.state.t116  = this.state.t125 & ~this.state.t135;
        this.state.t151  = this.state.t24 & this.state.t32;
        this.state.t151  = this.state.t0 | this.state.t151;
        this.state.t151 ^= this.state.t89;
        // t89 = t2 & ~t24; the OR with t24 three lines down gives t91 = t2 | t24.
        this.state.t89  = this.state.t2 & ~this.state.t24;
        this.state.t103  = this.state.t89 & ~this.state.t135;
        this.state.t103  = this.state.t103 & ~this.state.t149;
        this.state.t159 ^= this.state.t89;
        this.state.t159  = this.state.t32 & ~this.state.t159;
        this.state.t91  = this.state.t89 | this.state.t24;
        this.state.t115  = this.state.t91 ^ this.state.t135;
        this.state.t103 ^= this.state.t115;
        this.state.t89  = this.state.t89 & ~this.state.t149;
        this.state.t89 ^= this.state.t93;
        this.state.t89  = this.state.t32 & this.state.t89;
        this.state.t89 ^= this.state.t103;
        this.state.t103  = this.state.t24 & this.state.t2;
        this.state.t93  = this.state.t103 & ~this.state.t149;
        this.state.t93 ^= this.state.t107;
        this.state.t93  = this.state.t32 & ~this.state.t93;
        // With the next line this is (t103 & ~t135) ^ t103, which equals t24 & t2 & t135.
        this.state.t115  = this.state.t103 & ~this.state.t135;
        this.state.t115 ^= this.state.t103;
        this.state.t95 ^= this.state.t115;
        this.state.t95  = this.state.t32 & ~this.state.t95;
        this.state.t115  = this.state.t115 & ~this.state.t149;
        this.state.t115 ^= this.state.t126;
        this.state.t93 ^= this.state.t115;
        this.state.t103  = this.state.t149 | this.state.t103;
        this.state.t103 ^= this.state.t142;
        this.state.t159 ^= this.state.t103;
        // t164 still holds t16 ^ t32, so t103 becomes t16 ^ t32 ^ t24.
        this.state.t103  = this.state.t164 ^ this.state.t24;
        this.state.t142  = this.state.t24 & ~this.state.t120;
        this.state.t142 ^= this.state.t150;
        this.state.t115  = this.state.t24 & this.state.t150;
        this.state.t157 ^= this.state.t115;
        this.state.t115  = this.state.t24 & ~this.state.t135;
        // t140 still holds t135 | t2 from the earlier group, so this XOR gives t24 ^ (t135 | t2).
        this.state.t140  = this.state.t24 ^ this.state.t140;
        this.state.t126  = this.state.t149 & ~this.state.t140;
        this.state.t126 ^= this.state.t107;
        this.state.t95 ^= this.state.t126;
        // With the next line this is (t24 & ~t164) ^ t164, which equals t24 | (t16 ^ t32).
        this.state.t126  = this.state.t24 & ~this.state.t164;
        this.state.t126 ^= this.state.t164;
        this.state.t113  = this.state.t24 & ~this.state.t113;
        this.state.t113 ^= this.state.t120;
        // t107 = t24 & ~t2, so the next line gives t162 = t24 & t2.
        this.state.t107  = this.state.t24 & ~this.state.t2;
        this.state.t162  = this.state.t24 & ~this.state.t107;
        this.state.t136  = this.state.t135 | this.state.t162;
        this.state.t136 ^= this.state.t125;
        this.state.t136  = this.state.t136 & ~this.state.t149;
        this.state.t136 ^= this.state.t140;
        this.state.t158 ^= this.state.t136;
        this.state.t116 ^= this.state.t162;
        this.state.t115 ^= this.state.t162;
        // With the next line this is (t107 & ~t135) ^ t107, which equals t107 & t135.
        this.state.t162  = this.state.t107 & ~this.state.t135;
        this.state.t162 ^= this.state.t107;
        this.state.t136  = this.state.t32 & ~this.state.t162;
        // With the next line this is (t135 | t107) ^ t107, which equals t135 & ~t107.
        this.state.t140  = this.state.t135 | this.state.t107;
        this.state.t140 ^= this.state.t107;
        this.state.t140  = this.state.t149 & ~this.state.t140;
        this.state.t140 ^= this.state.t125;
        this.state.t136 ^= this.state.t140;
        this.state.t140  = this.state.t149 | this.state.t107;
        this.state.t140 ^= this.state.t115;
        this.state.t140  = this.state.t32 & this.state.t140;
        this.state.t140 ^= this.state.t162;
        this.state.t107  = this.state.t135 | this.state.t107;
        this.state.t107 ^= this.state.t91;
        this.state.t107  = this.state.t149 | this.state.t107;
        this.state.t107 ^= this.state.t116;
        this.state.t107 ^= this.state.t32;
        // t76 and t79 still hold t32 & ~t16 and t32 & t16, so t116 is built from those two.
        this.state.t116  = this.state.t24 & ~this.state.t76;
        this.state.t116 ^= this.state.t79;
        // t91 and t116 start from the same t0 | t116 and are then XORed with different words.
        this.state.t91  = this.state.t0 | this.state.t116;
        this.state.t91 ^= this.state.t113;
        this.state.t116  = this.state.t0 | this.state.t116;
        this.state.t116 ^= this.state.t76;
        this.state.t113  = this.state.t24 & ~this.state.t32;
        this.state.t113 ^= this.state.t120;
        this.state.t113  = this.state.t0 | this.state.t113;
        this.state.t113 ^= this.state.t142;
        this.state.t79  = this.state.t24 & ~this.state.t79;
        this.state.t79 ^= this.state.t164;
        this.state.t79  = this.state.t0 | this.state.t79;
        this.state.t79 ^= this.state.t161;
        // With the next line this is (t24 & ~t32) ^ t32, which equals t24 | t32.
        this.state.t161  = this.state.t24 & ~this.state.t32;
        this.state.t161 ^= this.state.t32;
        this.state.t164  = this.state.t161 & ~this.state.t0;
        this.state.t164 ^= this.state.t24;
        this.state.t161  = this.state.t0 | this.state.t161;
        this.state.t76  = this.state.t24 & this.state.t76;
        this.state.t76 ^= this.state.t32;
        this.state.t161 ^= this.state.t76;
        this.state.t142  = this.state.t0 | this.state.t76;
        this.state.t142 ^= this.state.t103;
        this.state.t120  = this.state.t24 & ~this.state.t32;
        this.state.t120  = this.state.t0 | this.state.t120;
        this.state.t120 ^= this.state.t126;
        this.state.t150  = this.state.t24 & this.state.t150;
        this.state.t150 ^= this.state.t16;
        this.state.t150  = this.state.t0 & this.state.t150;
        this.state.t150 ^= this.state.t103;
        this.state.t87 ^= this.state.t163;
        this.state.t87  = this.state.t57 | this.state.t87;
        this.state.t87 ^= this.state.t108;
        this.state.t87  = this.state.t87 & this.state.t27;
        this.state.t87 ^= this.state.t75;
        this.state.t44 ^= this.state.t87;
        // Builds combinations of t44 and t6: t87 = t44 & ~t6, t75 = t6 & ~t44, t103 = XOR, t162 =
        // AND, t115 = t6 & ~t162, which equals t6 & ~t44.
        this.state.t87  = this.state.t44 & ~this.state.t6;
        this.state.t75  = this.state.t6 & ~this.state.t44;
        // With the next two lines this is ((t75 & ~t28) ^ t75) & ~t36, which equals t75 & t28 &
        // ~t36.
        this.state.t108  = this.state.t75 & ~this.state.t28;
        this.state.t108 ^= this.state.t75;
        this.state.t108  = this.state.t108 & ~this.state.t36;
        this.state.t75  = this.state.t75 & ~this.state.t28;
        this.state.t75 ^= this.state.t87;
        // t163 and t75 get the same value here; t75 is then XORed with t111 two steps after t111
        // changes.
        this.state.t163  = this.state.t75 & ~this.state.t36;
        this.state.t75  = this.state.t75 & ~this.state.t36;
        this.state.t103  = this.state.t44 ^ this.state.t6;
        this.state.t126  = this.state.t103 & ~this.state.t28;
        this.state.t162  = this.state.t44 & this.state.t6;
        this.state.t115  = this.state.t6 & ~this.state.t162;
        this.state.t71 ^= this.state.t115;
        this.state.t125  = this.state.t28 | this.state.t115;
        this.state.t125 ^= this.state.t87;
        this.state.t125 ^= this.state.t36;
        this.state.t111 ^= this.state.t115;
        this.state.t134  = this.state.t111 & ~this.state.t36;
        this.state.t75 ^= this.state.t111;
        this.state.t13  ^= this.state.t162;
        this.state.t160 ^= this.state.t13;
        this.state.t92  = this.state.t162 & ~this.state.t28;
        this.state.t92  = this.state.t92 & ~this.state.t36;
        this.state.t92 ^= this.state.t115;
        this.state.t115  = this.state.t28 | this.state.t162;
        this.state.t67  = this.state.t6 | this.state.t44;
        this.state.t114  = this.state.t67 & ~this.state.t28;
        // With the next line this is (t28 | t67) ^ t67, which equals t28 & ~t67, before t36 is
        // XORed in.
        this.state.t123  = this.state.t28 | this.state.t67;
        this.state.t123 ^= this.state.t67;
        this.state.t123 ^= this.state.t36;
        this.state.t59  = this.state.t28 | this.state.t67;
        this.state.t59 ^= this.state.t87;
        // t72 has held t6 | t36 since it was set after the t36 update; this is the first change to
        // it since then.
        this.state.t72 ^= this.state.t59;
        this.state.t59  = this.state.t67 & ~this.state.t28;
        this.state.t59 ^= this.state.t162;
        this.state.t59  = this.state.t59 & ~this.state.t36;
        // t67 is t6 | t44, so this reduces to t44 & ~t6, the same value t87 was given at the start
        // of this group.
        this.state.t87  = this.state.t67 & ~this.state.t6;
        this.state.t163 ^= this.state.t87;
        this.state.t126 ^= this.state.t87;
        this.state.t128 ^= this.state.t126;
        this.state.t126  = this.state.t36 & ~this.state.t126;
        this.state.t126 ^= this.state.t111;
        this.state.t111  = this.state.t28 | this.state.t87;
        this.state.t111 ^= this.state.t162;
        this.state.t134 ^= this.state.t111;
        this.state.t114 ^= this.state.t87;
        this.state.t114  = this.state.t36 | this.state.t114;
        this.state.t114 ^= this.state.t13;
        this.state.t67  = this.state.t28 | this.state.t67;
        this.state.t67 ^= this.state.t103;
        this.state.t59 ^= this.state.t67;
        // t48 stops being the earlier selector here; it combines that value with t78 and t69, and
        // every later read of t48 sees the new meaning.
        this.state.t48   = this.state.t78 & this.state.t48;
        this.state.t48  ^= this.state.t69;
        this.state.t86  = this.state.t48 | this.state.t86;
        this.state.t86 ^= this.state.t131;
        // t1 is updated here and then selects bits against t17, t25 and t33 in the group below.
        this.state.t1  ^= this.state.t86;
        this.state.t86  = this.state.t17 & this.state.t1;
        this.state.t131  = this.state.t17 & ~this.state.t86;
        this.state.t131  = this.state.t25 | this.state.t131;
        this.state.t131  = this.state.t33 & this.state.t131;
        this.state.t73 ^= this.state.t86;
        this.state.t73  = this.state.t33 & ~this.state.t73;
        this.state.t133 ^= this.state.t73;
        this.state.t133  = this.state.t63 | this.state.t133;
        // With the next line this is (t86 & ~t25) ^ t86, which equals t86 & t25, where t86 is t17
        // & t1.
        this.state.t73  = this.state.t86 & ~this.state.t25;
        this.state.t73 ^= this.state.t86;
        this.state.t86  = this.state.t33 & this.state.t73;
        this.state.t73  = this.state.t33 & ~this.state.t73;
        // t48 = t1 ^ t17; t69 and t78 both take t25 | t48, and t78 is then reduced to t25 & ~t48
        // by the XOR that follows.
        this.state.t48   = this.state.t1 ^ this.state.t17;
        this.state.t69  = this.state.t25 | this.state.t48;
        this.state.t78  = this.state.t25 | this.state.t48;
        this.state.t78 ^= this.state.t48;
        this.state.t78  = this.state.t33 & ~this.state.t78;
        // With the next line this is (t48 & ~t25) ^ t48, which equals t48 & t25.
        this.state.t67  = this.state.t48 & ~this.state.t25;
        this.state.t67 ^= this.state.t48;
        this.state.t86 ^= this.state.t67;
        this.state.t131 ^= this.state.t67;
        // t85 still holds t17 & ~t25 from the top of the method when t48 is XORed in.
        this.state.t85 ^= this.state.t48;
        this.state.t78 ^= this.state.t85;
        this.state.t78  = this.state.t9 | this.state.t78;
        this.state.t78 ^= this.state.t131;
        this.state.t78  = this.state.t63 | this.state.t78;
        this.state.t131  = this.state.t33 & this.state.t85;
        this.state.t85  = this.state.t85 & ~this.state.t33;
        // With the next line t48 becomes t1 ^ (t25 | (t1 ^ t17)).
        this.state.t48   = this.state.t25 | this.state.t48;
        this.state.t48   = this.state.t1 ^ this.state.t48;
        this.state.t67  = this.state.t1 & ~this.state.t17;
        this.state.t67 ^= this.state.t25;
        this.state.t85 ^= this.state.t67;
        this.state.t103  = this.state.t25 | this.state.t1;
        this.state.t103  = this.state.t33 & ~this.state.t103;
        this.state.t103 ^= this.state.t48;
        this.state.t103  = this.state.t103 & ~this.state.t9;
        // t48 = t1 | t17; clearing the t17 bits four lines down leaves t1 & ~t17.
        this.state.t48   = this.state.t1 | this.state.t17;
        this.state.t13   = this.state.t33 & this.state.t48;
        this.state.t13  ^= this.state.t67;
        this.state.t103 ^= this.state.t13;
        this.state.t48   = this.state.t48 & ~this.state.t17;
        this.state.t131 ^= this.state.t48;
        this.state.t131  = this.state.t9 | this.state.t131;
        this.state.t131 ^= this.state.t86;
        this.state.t131  = this.state.t63 & this.state.t131;
        this.state.t65  = this.state.t1 | this.state.t65;
        this.state.t65 ^= this.state.t97;
        // t60 is updated here and acts as the selector for the terms that follow.
        this.state.t60 ^= this.state.t65;
        this.state.t65  = this.state.t38 | this.state.t60;
        this.state.t128  = this.state.t60 & ~this.state.t128;
        this.state.t128 ^= this.state.t75;
        this.state.t71  = this.state.t60 & this.state.t71;
        this.state.t71 ^= this.state.t108;
        this.state.t71  = this.state.t71 | this.state.t52;
        // t108 = t60 & ~t22, so the next line gives t75 = t22 | t60, the same value t163 gets a
        // few lines on.
        this.state.t108  = this.state.t60 & ~this.state.t22;
        this.state.t75  = this.state.t22 | this.state.t108;
        this.state.t94  = this.state.t60 & ~this.state.t94;
        this.state.t94 ^= this.state.t134;
        this.state.t115  = this.state.t60 & ~this.state.t115;
        this.state.t115 ^= this.state.t163;
        this.state.t115  = this.state.t52 | this.state.t115;
        this.state.t163  = this.state.t22 | this.state.t60;
        this.state.t92  = this.state.t60 & this.state.t92;
        this.state.t92 ^= this.state.t125;
        this.state.t71 ^= this.state.t92;
        this.state.t3  ^= this.state.t71;
        this.state.t59  = this.state.t60 & ~this.state.t59;
        this.state.t59 ^= this.state.t126;
        this.state.t115 ^= this.state.t59;
        this.state.t115 ^= this.state.t17;
        // t59 = t60 & t22 and t126 = t22 & ~t60; so t92 two lines down equals t22 & t60.
        this.state.t59  = this.state.t60 & this.state.t22;
        this.state.t126  = this.state.t22 & ~this.state.t60;
        this.state.t71  = this.state.t38 & ~this.state.t126;
        this.state.t92  = this.state.t22 & ~this.state.t126;
        this.state.t72  = this.state.t60 & this.state.t72;
        this.state.t72 ^= this.state.t123;
        this.state.t72  = this.state.t52 | this.state.t72;
        this.state.t72 ^= this.state.t94;
        this.state.t23  ^= this.state.t72;
        this.state.t160  = this.state.t60 & this.state.t160;
        this.state.t160 ^= this.state.t114;
        this.state.t160  = this.state.t160 & ~this.state.t52;
        this.state.t160 ^= this.state.t128;
        this.state.t5  ^= this.state.t160;
        // t160 is reassigned to t60 ^ t22 only after its earlier term has been folded into t5.
        this.state.t160  = this.state.t60 ^ this.state.t22;
        this.state.t127  = this.state.t1 | this.state.t127;
        this.state.t127 ^= this.state.t80;
        this.state.t10  ^= this.state.t127;
        this.state.t127  = this.state.t1 & ~this.state.t25;
        this.state.t127 ^= this.state.t17;
        this.state.t73 ^= this.state.t127;
        // With the next line this is (t25 | t1) ^ t1, which equals t25 & ~t1.
        this.state.t127  = this.state.t25 | this.state.t1;
        this.state.t127 ^= this.state.t1;
        this.state.t80  = this.state.t33 & ~this.state.t127;
        this.state.t80 ^= this.state.t69;
        this.state.t80  = this.state.t9 | this.state.t80;
        this.state.t137  = this.state.t1 | this.state.t137;
        this.state.t137 ^= this.state.t152;
        this.state.t8  ^= this.state.t137;
        // From here t8 selects bits of the terms prepared earlier, and t62 then masks or ORs the
        // result before it goes into t41, t27 and t31.
        this.state.t151  = this.state.t8 & this.state.t151;
        this.state.t151 ^= this.state.t116;
        this.state.t151  = this.state.t62 & this.state.t151;
        this.state.t157  = this.state.t8 & this.state.t157;
        this.state.t157 ^= this.state.t79;
        this.state.t157  = this.state.t157 | this.state.t62;

        this.state.t76  = this.state.t8 & this.state.t76;
        this.state.t76 ^= this.state.t139;
        this.state.t76  = this.state.t62 | this.state.t76;
        this.state.t120  = this.state.t8 & this.state.t120;
        this.state.t120 ^= this.state.t91;
        this.state.t120  = this.state.t120 & ~this.state.t62;
        this.state.t161  = this.state.t8 & this.state.t161;
        this.state.t161 ^= this.state.t113;
        this.state.t76 ^= this.state.t161;
        this.state.t41  ^= this.state.t76;
        this.state.t164  = this.state.t8 & ~this.state.t164;
        this.state.t164 ^= this.state.t142;
        this.state.t157 ^= this.state.t164;
        this.state.t27  ^= this.state.t157;
        // With the next line this is (t5 & ~t27) ^ t5, which equals t5 & t27. For t5 = 1100 and
        // t27 = 1010 this is 1000.
        this.state.t157  = this.state.t5 & ~this.state.t27;
        this.state.t157 ^= this.state.t5;
        this.state.t142  = this.state.t27 | this.state.t5;
        this.state.t76  = this.state.t5 ^ this.state.t27;
        this.state.t161  = this.state.t5 & ~this.state.t27;
        this.state.t151 ^= this.state.t164;
        this.state.t31 ^= this.state.t151;
        this.state.t110  = this.state.t8 & this.state.t110;
        this.state.t110 ^= this.state.t150;
        this.state.t120 ^= this.state.t110;
        this.state.t84 ^= this.state.t120;
        this.state.t120  = this.state.t5 | this.state.t84;
        this.state.t110  = this.state.t5 & ~this.state.t84;
        // Reads the entry values of t64 and t145 before either is reused below.
        this.state.t64 &= ~this.state.t1;
        this.state.t64 ^= this.state.t145;
        this.state.t58 ^= this.state.t64;
        // Builds combinations of t34 and t58: t145 = XOR, t151 = t34 & ~t58, t164 and t113 = OR,
        // t91 = t58 & ~t34, t139 = t58 & t34.
        this.state.t64  = this.state.t42 & this.state.t58;
        this.state.t145  = this.state.t34 ^ this.state.t58;
        this.state.t150  = this.state.t42 & this.state.t145;
        this.state.t151  = this.state.t34 & ~this.state.t58;
        this.state.t164  = this.state.t58 | this.state.t151;
        this.state.t113  = this.state.t34 | this.state.t58;
        this.state.t91  = this.state.t58 & ~this.state.t34;
        this.state.t139  = this.state.t58 & ~this.state.t91;
        this.state.t79  = this.state.t50 & ~this.state.t91;
        this.state.t116  = this.state.t1 & ~this.state.t25;
        this.state.t137  = this.state.t116 & ~this.state.t33;
        this.state.t137  = this.state.t9 | this.state.t137;
        this.state.t137 ^= this.state.t85;
        this.state.t133 ^= this.state.t137;
        this.state.t40  ^= this.state.t133;
        this.state.t140  = this.state.t40 & ~this.state.t140;
        this.state.t140 ^= this.state.t136;
        this.state.t15  ^= this.state.t140;
        this.state.t140  = this.state.t15 & ~this.state.t23;
        this.state.t136  = this.state.t31 | this.state.t15;
        this.state.t133  = this.state.t15 & this.state.t23;
        this.state.t89  = this.state.t40 & ~this.state.t89;
        this.state.t89 ^= this.state.t158;
        this.state.t89 ^= this.state.t1;
        this.state.t158  = this.state.t89 & this.state.t115;
        this.state.t95  = this.state.t40 & ~this.state.t95;
        this.state.t95 ^= this.state.t107;
        // t37 is updated a second time; the reads from here on see this value, not the one from
        // the first half.
        this.state.t37  ^= this.state.t95;
        this.state.t95  = this.state.t37 & ~this.state.t5;
        this.state.t107  = this.state.t5 | this.state.t37;
        this.state.t93  = this.state.t40 & this.state.t93;
        this.state.t93 ^= this.state.t159;
        // t19 is updated here, after its long use as a selector above.
        this.state.t19  ^= this.state.t93;
        this.state.t93  = this.state.t19 & ~this.state.t27;
        this.state.t159  = this.state.t27 | this.state.t19;
        this.state.t116  = this.state.t33 & this.state.t116;
        this.state.t116 ^= this.state.t127;
        this.state.t116  = this.state.t9 | this.state.t116;
        this.state.t116 ^= this.state.t73;
        this.state.t131 ^= this.state.t116;
        // t26 is updated here and then selects bits for most of the terms that follow.
        this.state.t26  ^= this.state.t131;
        this.state.t131  = this.state.t26 & ~this.state.t113;
        this.state.t131  = this.state.t42 & this.state.t131;
        this.state.t73  = this.state.t26 & ~this.state.t58;
        this.state.t73  = this.state.t42 | this.state.t73;
        this.state.t113 ^= this.state.t26;
        this.state.t131 ^= this.state.t113;
        this.state.t127  = this.state.t26 & this.state.t34;
        this.state.t127 ^= this.state.t58;
        this.state.t127  = this.state.t42 & this.state.t127;
        this.state.t137  = this.state.t26 & ~this.state.t91;
        this.state.t137 ^= this.state.t151;
        this.state.t85  = this.state.t42 & this.state.t137;
        this.state.t85 ^= this.state.t139;
        this.state.t152  = this.state.t26 & this.state.t164;
        this.state.t152 ^= this.state.t34;
        this.state.t64 ^= this.state.t152;
        this.state.t64  = this.state.t50 & this.state.t64;
        // t152 = t135 | t26; both t69 and the new t152 OR in t2, and only t152 is then XORed with
        // t26.
        this.state.t152  = this.state.t135 | this.state.t26;
        this.state.t69  = this.state.t2 | this.state.t152;
        this.state.t152  = this.state.t2 | this.state.t152;
        this.state.t152 ^= this.state.t26;
        this.state.t128  = this.state.t26 & ~this.state.t34;
        this.state.t128 ^= this.state.t145;
        this.state.t114  = this.state.t42 & this.state.t128;
        this.state.t128  = this.state.t128 & ~this.state.t42;
        this.state.t72  = this.state.t26 & ~this.state.t139;
        this.state.t72 ^= this.state.t58;
        this.state.t94  = this.state.t26 & this.state.t135;
        this.state.t123  = this.state.t94 & ~this.state.t34;
        this.state.t123 ^= this.state.t118;
        this.state.t123  = this.state.t123 & ~this.state.t105;
        this.state.t125  = this.state.t94 & ~this.state.t2;
        this.state.t134  = this.state.t94 ^ this.state.t2;
        this.state.t134  = this.state.t134 | this.state.t34;
        this.state.t134 ^= this.state.t94;
        this.state.t134  = this.state.t105 | this.state.t134;
        this.state.t97  = this.state.t26 & ~this.state.t91;
        this.state.t97 ^= this.state.t91;
        this.state.t97  = this.state.t97 & ~this.state.t42;
        this.state.t97 ^= this.state.t137;
        this.state.t79 ^= this.state.t97;
        // t97 = t135 ^ t26 feeds t69, t86 and t48 below.
        this.state.t97  = this.state.t135 ^ this.state.t26;
        this.state.t69 ^= this.state.t97;
        this.state.t137  = this.state.t34 & this.state.t69;
        this.state.t137  = this.state.t105 | this.state.t137;
        this.state.t69  = this.state.t34 & ~this.state.t69;
        this.state.t86  = this.state.t2 | this.state.t97;
        this.state.t48   = this.state.t86 | this.state.t34;
        this.state.t48  ^= this.state.t152;
        this.state.t134 ^= this.state.t48;
        this.state.t134  = this.state.t10 & this.state.t134;

        this.state.t86  = this.state.t86 & ~this.state.t34;
        this.state.t48   = this.state.t26 & ~this.state.t135;
        this.state.t96 ^= this.state.t48;
        this.state.t96  = this.state.t96 & ~this.state.t105;
        this.state.t152  = this.state.t48 ^ this.state.t2;
        this.state.t48   = this.state.t26 & ~this.state.t48;
        this.state.t48   = this.state.t2 | this.state.t48;
        this.state.t48  ^= this.state.t94;
        this.state.t48   = this.state.t34 & ~this.state.t48;
        this.state.t48  ^= this.state.t97;
        // With the next line this is (t26 & t91) ^ t91, which equals t91 & ~t26, where t91 is
        // still t58 & ~t34.
        this.state.t13   = this.state.t26 & this.state.t91;
        this.state.t13  ^= this.state.t91;
        this.state.t13   = this.state.t42 & ~this.state.t13;
        this.state.t13  ^= this.state.t113;
        this.state.t64 ^= this.state.t13;
        this.state.t13   = this.state.t26 & ~this.state.t34;
        this.state.t13  ^= this.state.t58;
        this.state.t128 ^= this.state.t13;
        this.state.t128  = this.state.t50 & ~this.state.t128;
        this.state.t113  = this.state.t42 & ~this.state.t13;
        this.state.t113 ^= this.state.t72;
        this.state.t113  = this.state.t50 & this.state.t113;
        // With the next line this is (t26 & ~t145) ^ t145, which equals t26 | t145.
        this.state.t72  = this.state.t26 & ~this.state.t145;
        this.state.t72 ^= this.state.t145;
        this.state.t150 ^= this.state.t72;
        this.state.t150  = this.state.t50 & ~this.state.t150;
        this.state.t150 ^= this.state.t85;
        this.state.t150  = this.state.t4 | this.state.t150;
        this.state.t72  = this.state.t42 & ~this.state.t72;
        this.state.t85  = this.state.t26 & ~this.state.t151;
        this.state.t85 ^= this.state.t145;
        this.state.t85  = this.state.t42 | this.state.t85;
        this.state.t85 ^= this.state.t13;
        this.state.t113 ^= this.state.t85;
        this.state.t150 ^= this.state.t113;
        // Second update of t7; the reads near the top saw its first update only.
        this.state.t7  ^= this.state.t150;
        // t136 still holds t31 | t15 from the earlier group, now masked by the new t7.
        this.state.t136  = this.state.t7 & this.state.t136;
        this.state.t150  = this.state.t26 & ~this.state.t34;
        this.state.t150 ^= this.state.t139;
        this.state.t139  = this.state.t42 & ~this.state.t150;
        this.state.t139 ^= this.state.t150;
        this.state.t150  = this.state.t26 & this.state.t58;
        this.state.t150 ^= this.state.t145;
        this.state.t145  = this.state.t42 & this.state.t150;
        this.state.t145 ^= this.state.t34;
        this.state.t145  = this.state.t50 & this.state.t145;
        this.state.t145 ^= this.state.t127;
        this.state.t145  = this.state.t4 | this.state.t145;
        this.state.t73 ^= this.state.t150;
        this.state.t128 ^= this.state.t73;
        this.state.t145 ^= this.state.t128;
        // t21 is updated here, and the group below builds its combinations with t37 and t5.
        this.state.t21  ^= this.state.t145;
        // t145 = t37 & ~t21, so the next line gives t128 = t37 & t21.
        this.state.t145  = this.state.t37 & ~this.state.t21;
        this.state.t128  = this.state.t37 & ~this.state.t145;
        this.state.t107 ^= this.state.t145;
        this.state.t107  = this.state.t107 & ~this.state.t84;
        this.state.t107 ^= this.state.t21;
        this.state.t73  = this.state.t5 | this.state.t145;
        this.state.t73 ^= this.state.t37;
        this.state.t73  = this.state.t84 | this.state.t73;
        this.state.t150  = this.state.t5 | this.state.t145;
        this.state.t127  = this.state.t145 & ~this.state.t5;
        this.state.t113  = this.state.t21 & ~this.state.t37;
        this.state.t85  = this.state.t5 | this.state.t113;
        this.state.t13   = this.state.t5 | this.state.t113;
        this.state.t13  ^= this.state.t128;
        this.state.t128  = this.state.t37 | this.state.t113;
        this.state.t85 ^= this.state.t128;
        this.state.t85  = this.state.t84 | this.state.t85;
        this.state.t128  = this.state.t128 & ~this.state.t5;
        this.state.t128 ^= this.state.t21;
        this.state.t85 ^= this.state.t128;
        this.state.t113  = this.state.t113 & ~this.state.t5;
        this.state.t113 ^= this.state.t145;
        this.state.t110 ^= this.state.t113;
        this.state.t113  = this.state.t37 | this.state.t21;
        this.state.t95 ^= this.state.t113;
        this.state.t113  = this.state.t84 & ~this.state.t95;
        this.state.t113 ^= this.state.t21;
        this.state.t73 ^= this.state.t95;
        // t95 and t145 both start from (t21 ^ t5) | t84 and are XORed with different words.
        this.state.t95  = this.state.t21 ^ this.state.t5;
        this.state.t145  = this.state.t95 | this.state.t84;
        this.state.t145 ^= this.state.t127;
        this.state.t95  = this.state.t95 | this.state.t84;
        this.state.t95 ^= this.state.t13;
        this.state.t13   = this.state.t21 ^ this.state.t37;
        this.state.t150 ^= this.state.t13;
        this.state.t120 ^= this.state.t150;
        this.state.t150  = this.state.t26 & this.state.t164;
        this.state.t72 ^= this.state.t150;
        this.state.t72  = this.state.t50 & this.state.t72;
        this.state.t72 ^= this.state.t131;
        this.state.t72  = this.state.t72 & ~this.state.t4;
        this.state.t72 ^= this.state.t79;
        // Builds combinations of the new t57 with t41 and t3: t72 and t79 = t57 & ~t41; t131, t150
        // and t128 = t57 & t41; t13 = t57 & t3; t127 = t3 & (t41 ^ t57).
        this.state.t57 ^= this.state.t72;
        this.state.t72  = this.state.t57 & ~this.state.t41;
        this.state.t79  = this.state.t57 & ~this.state.t41;
        this.state.t131  = this.state.t57 & this.state.t41;
        this.state.t150  = this.state.t57 & this.state.t41;
        this.state.t13   = this.state.t57 & this.state.t3;
        this.state.t127  = this.state.t41 ^ this.state.t57;
        this.state.t127  = this.state.t3 & this.state.t127;
        this.state.t128  = this.state.t57 & this.state.t41;
        this.state.t164  = this.state.t26 & this.state.t164;
        this.state.t164 ^= this.state.t151;
        this.state.t114 ^= this.state.t164;
        this.state.t114  = this.state.t50 & ~this.state.t114;
        this.state.t114 ^= this.state.t139;
        this.state.t114  = this.state.t114 & ~this.state.t4;
        this.state.t114 ^= this.state.t64;
        this.state.t47  ^= this.state.t114;
        // t114 = t135 & ~t26, so the next line gives t64 = t135 | t26.
        this.state.t114  = this.state.t135 & ~this.state.t26;
        this.state.t64  = this.state.t114 | this.state.t26;
        this.state.t139  = this.state.t64 & ~this.state.t2;
        this.state.t139 ^= this.state.t135;
        this.state.t86 ^= this.state.t139;
        this.state.t137 ^= this.state.t86;
        this.state.t134 ^= this.state.t137;
        this.state.t134  = this.state.t134 ^ this.state.t25;
        // t137 and t164 get the same OR, and t86 and t151 the same AND-NOT, of t115 and the t134
        // just updated.
        this.state.t137  = this.state.t115 | this.state.t134;
        this.state.t86  = this.state.t134 & ~this.state.t115;
        this.state.t164  = this.state.t115 | this.state.t134;
        this.state.t151  = this.state.t134 & ~this.state.t115;
        this.state.t69 ^= this.state.t139;
        this.state.t64  = this.state.t64 & ~this.state.t2;
        this.state.t64  = this.state.t64 & ~this.state.t34;
        this.state.t64 ^= this.state.t125;
        this.state.t64  = this.state.t10 & ~this.state.t64;
        this.state.t141 ^= this.state.t114;
        this.state.t141  = this.state.t141 | this.state.t34;
        this.state.t141 ^= this.state.t2;
        this.state.t141  = this.state.t105 | this.state.t141;
        // t125 becomes (t2 | t114) ^ t135 and is then split into an AND with t34 for t91 and an
        // AND-NOT with t34 for t141.
        this.state.t125  = this.state.t2 | this.state.t114;
        this.state.t125 ^= this.state.t135;
        this.state.t91  = this.state.t34 & this.state.t125;
        this.state.t91 ^= this.state.t152;
        this.state.t91  = this.state.t91 & ~this.state.t105;
        this.state.t91 ^= this.state.t48;
        this.state.t125  = this.state.t125 & ~this.state.t34;
        this.state.t125 ^= this.state.t97;
        this.state.t141 ^= this.state.t125;
        // With the next line this is (t114 & ~t2) ^ t114, which equals t114 & t2.
        this.state.t125  = this.state.t114 & ~this.state.t2;
        this.state.t125 ^= this.state.t114;
        this.state.t125  = this.state.t34 & this.state.t125;
        this.state.t125 ^= this.state.t118;
        this.state.t123 ^= this.state.t125;
        this.state.t123  = this.state.t10 & ~this.state.t123;
        this.state.t123 ^= this.state.t91;
        // t39 is updated here; the lines after build its combinations with t31, with t123 and t125
        // both t39 & ~t31 and t118 and t48 both t39 & t31.
        this.state.t39  ^= this.state.t123;
        this.state.t123  = this.state.t39 & ~this.state.t31;
        this.state.t91  = this.state.t31 ^ this.state.t39;
        this.state.t125  = this.state.t39 & ~this.state.t31;
        this.state.t118  = this.state.t39 & this.state.t31;
        this.state.t48   = this.state.t39 & this.state.t31;
        // t67 ends the call as (t2 | t114) ^ t97 and stays in the state with every other word
        // assigned above.
        this.state.t67  = this.state.t2 | this.state.t114;
        this.state.t67 ^= this.state.t97;
    }

}
