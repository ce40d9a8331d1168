package GeneralChatModels;

/**
 * A chat message with the stranger it belongs to and the time it was stored.
 */
public class Message {
    private String message;
    private User user;
    private String time;

    public Message(String message, User user, String time) {
        this.message = message;
        this.user = user;
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    public String getTime() {
        return time;
    }
}
