/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), the SMS service that bills the
 * player: no Maven artifact serves it and MicroEmulator opens no sms:// connection. Only the
 * members that SmsVerifier.trySendSms calls.
 */
package javax.wireless.messaging;

/**
 * The JSR 120 Message declares getAddress, setAddress and getTimestamp; this one declares none.
 */
public interface Message {
}
