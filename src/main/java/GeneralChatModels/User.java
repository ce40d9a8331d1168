package GeneralChatModels;

/**
 * A chat user: the one stored on this device, or a stranger met in a chat.
 */
public class User {
    private String imei;
    private String nickname;
    private String avatar;
    private String lastInteraction;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLastInteraction(String lastInteraction) {
        this.lastInteraction = lastInteraction;
    }
}
