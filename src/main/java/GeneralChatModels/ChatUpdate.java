package GeneralChatModels;

/**
 * Implemented by screens that ChatServicesService tells about new chat data. Type 1 is a new
 * private message.
 */
public interface ChatUpdate {
    void onUpdate(int type);
}
