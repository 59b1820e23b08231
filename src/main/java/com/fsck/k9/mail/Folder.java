package com.fsck.k9.mail;

import com.fsck.k9.Account;

public abstract class Folder {

    public abstract String getName();

    public abstract Account getAccount();
}
