/*
 * Callback base class with empty methods, so subclasses override only what they need.
 * listLocalMessages calls started, then add at most once, then finished, while searchLocalMessages
 * calls only add, once per account and folder.
 */
package com.fsck.k9.controller;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Message;

import java.util.List;

/**
 * Receives the results of {@link MessagingController} calls; override what you need.
 */
public class MessagingListener {

    public void listLocalMessagesStarted(Account account, String folder) {
    }

    public void listLocalMessagesAddMessages(Account account, String folder, List<Message> messages) {
    }

    public void listLocalMessagesFinished(Account account, String folder) {
    }
}
