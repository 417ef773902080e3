package com.tortania.androidlab.flash;

/**
 * Placeholder notification type; the notification rows themselves are Note objects.
 */
public class Notification {
}
