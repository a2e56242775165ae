// Stand-in for Firebase Auth: a signed-in user (anonymous, phone or Google).
package com.google.firebase.auth;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final boolean anonymous;
    private final String displayName;
    private final String email;
    private final String phoneNumber;
    private final List<UserInfo> providerData;

    FirebaseUser(String uid, boolean anonymous, String displayName, String email,
                 String phoneNumber, String providerId) {
        this.uid = uid;
        this.anonymous = anonymous;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        UserInfo info = () -> providerId;
        // In this stub the list holds at most the sign-in provider, unlike Firebase Auth on
        // Android, whose list also has a "firebase" entry, so code indexing it by position can
        // differ.
        this.providerData = providerId == null
                ? Collections.emptyList() : Collections.singletonList(info);
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** The identity providers linked to this user; empty for an anonymous user. */
    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
