/*
 * Declares an empty final class with no members or behavior.
 */
package vn.prirovia.apps.messagelocker.smslock;

public final class SmsLockRoot {
}
