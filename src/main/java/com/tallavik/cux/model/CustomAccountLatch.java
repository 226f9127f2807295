package com.tallavik.cux.model;

import android.accounts.Account;

import java.util.concurrent.CountDownLatch;

/**
 * One-shot latch: success() stores the account, then releases await(). getAccount() returns null
 * until then. A later success() replaces the account but releases nothing more.
 */
public class CustomAccountLatch extends CountDownLatch {

        private volatile Account mAccount;

        public CustomAccountLatch() {
            super(1);
        }

        public void success(Account account) {
            // There shouldn't be a race hazard here, because countDown() semantics
            // guarantee that volatile writes above the countDown() get published before
            // someone waiting on await() exits its block.
            mAccount = account;
            countDown();
        }

        public Account getAccount() {
            return mAccount;
        }
    }
