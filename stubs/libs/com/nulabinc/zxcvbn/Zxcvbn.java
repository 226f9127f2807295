/* Stand-in for zxcvbn4j's password strength estimator; not that library. It hands on to nbvcxz, which scores a
 * password 0 (weakest) to 4 (strongest) in the same way. */
package com.nulabinc.zxcvbn;

import me.gosimple.nbvcxz.Nbvcxz;

public class Zxcvbn {

    private final Nbvcxz nbvcxz = new Nbvcxz();

    public Strength measure(String password) {
        return new Strength(nbvcxz.estimate(password).getBasicScore());
    }
}
