/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120): see Message.
 */
package javax.wireless.messaging;

/**
 * The JSR 120 TextMessage also has getPayloadText; this one can only set it.
 */
public interface TextMessage extends Message {

	void setPayloadText(String text);
}
