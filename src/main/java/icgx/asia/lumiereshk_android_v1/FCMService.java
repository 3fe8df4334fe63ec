package icgx.asia.lumiereshk_android_v1;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The app's push service. Pushes go out per language topic, named by the stored locale code.
 */
public class FCMService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String[] TOPICS = {"en", "zh", "za"};

    /**
     * Subscribes to the topic of the chosen language, "" counting as "en", and leaves the others.
     */
    public static void changeLanguage(String lang) {
        String topic = lang.isEmpty() ? "en" : lang;
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        for (String other : TOPICS) {
            if (!other.equals(topic)) {
                messaging.unsubscribeFromTopic(other);
            }
        }
        messaging.subscribeToTopic(topic);
    }
}
