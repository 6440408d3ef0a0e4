package lt.alberel.messenger.model;

/**
 * Answer to marking a message read; only the envelope.
 */
public class MarkReadMessageResponse extends BasicResponse {
}
