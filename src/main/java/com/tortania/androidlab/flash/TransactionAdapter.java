package com.tortania.androidlab.flash;

/**
 * Declared as a field type in WalletActivity and never used: the wallet statement inflates its
 * transaction rows itself (WalletActivity.showTransactions).
 */
public class TransactionAdapter {
}
