package net.calroren.tennisbook.firebaseDB;

/**
 * One chat message as stored under tennis_book:chat/room/timestamp. Firebase maps it through the
 * public fields, so their names are the database keys. timestamp is in milliseconds.
 */
public class FireBaseChatList {

    public String sender;
    public String receiver;
    public String senderUid;
    public String receiverUid;
    public String message;
    public long timestamp;
    public String senderGenderId;
    public String receiverGenderId;

    /**
     * Needed by Firebase to build the object from a snapshot.
     */
    public FireBaseChatList() {
    }

    public FireBaseChatList(String sender, String receiver, String senderUid, String receiverUid, String message, long timestamp, String senderGenderId, String receiverGenderId) {
        this.sender = sender;
        this.receiver = receiver;
        this.senderUid = senderUid;
        this.receiverUid = receiverUid;
        this.message = message;
        this.timestamp = timestamp;
        this.senderGenderId = senderGenderId;
        this.receiverGenderId = receiverGenderId;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public String getReceiverUid() {
        return receiverUid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
