/*
 * Pairs a folder with its name and a loading flag for display.
 */
package com.fsck.k9.activity;

import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Folder;

public class FolderInfoHolder {

    public String name;
    public Folder folder;
    public boolean loading;

    public FolderInfoHolder(Context context, Folder folder, Account account) {
        this.folder = folder;
        // The name is read from the folder once, at construction; loading starts false.
        this.name = folder.getName();
    }
}
