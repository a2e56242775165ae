// Stand-in for Firebase Cloud Messaging: a registration token minted on the device and kept
// for the process, and the set of topics this device is subscribed to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;
    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":"
                    + UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        String name = topicName(topic);
        synchronized (this) {
            topics.add(name);
        }
        // Completes at once and never fails, whereas Firebase completes the task only after the
        // server accepts the subscription, and fails it when that request fails.
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        String name = topicName(topic);
        synchronized (this) {
            topics.remove(name);
        }
        return Tasks.forResult(null);
    }

    /** Test hook: the topics this device is subscribed to. */
    public synchronized Set<String> getSubscribedTopicsForTests() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

    /** Test hook: forgets the token and the subscriptions, as a fresh install would. */
    public static synchronized void resetForTests() {
        synchronized (INSTANCE) {
            INSTANCE.token = null;
            INSTANCE.topics.clear();
        }
    }

    private static String topicName(String topic) {
        String name = topic != null && topic.startsWith("/topics/") ? topic.substring(8) : topic;
        if (name == null || !name.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        return name;
    }
}
