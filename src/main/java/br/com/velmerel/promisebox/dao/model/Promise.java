/*
 * Plain data holder for a message paired with a passage, each with its own string identifier,
 * filled by the four-argument constructor or by the setters.
 */
package br.com.velmerel.promisebox.dao.model;

public class Promise {
	
	/**
	 * These constants spell out the four field names as strings; nothing in this class reads them.
	 */
	public static final String MESSAGE_ID = "messageId", PASSAGE_ID = "passageId",
			MESSAGE = "message", PASSAGE = "passage";

    private String message, passage, messageId, passageId;

    public Promise() {}
    /**
     * All four parameters are strings, so a swapped order compiles silently; note the order here
     * differs from the order of the constants.
     */
    public Promise(String message, String passage, String messageId, String passageId) {
        this.message = message;
        this.passage = passage;
        this.messageId = messageId;
        this.passageId = passageId;
	}

	public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public String getPassage() {
        return passage;
    }

    public void setPassage(String passage) {
        this.passage = passage;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPassageId() {
        return passageId;
    }

    public void setPassageId(String passageId) {
        this.passageId = passageId;
    }
}
