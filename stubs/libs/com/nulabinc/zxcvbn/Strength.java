/* Stand-in for zxcvbn4j's password strength result; not that library. */
package com.nulabinc.zxcvbn;

public class Strength {

    private final int score;

    Strength(int score) {
        this.score = score;
    }

    /** 0 (weakest) to 4 (strongest). */
    public int getScore() {
        return score;
    }
}
