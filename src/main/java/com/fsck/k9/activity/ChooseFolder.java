/*
 * Folder picker. onCreate reads the account uuid and the current folder from the intent extras,
 * then lists the names of the account's local folders except the current one. onListItemClick
 * hands the tapped name back as EXTRA_NEW_FOLDER with RESULT_OK. Callers start it for a result and
 * read that extra.
 */
package com.fsck.k9.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the account's folders except the current one and returns the one picked.
 */
public class ChooseFolder extends ListActivity {

    public static final String EXTRA_ACCOUNT = "com.fsck.k9.ChooseFolder_account";
    public static final String EXTRA_CUR_FOLDER = "com.fsck.k9.ChooseFolder_curfolder";
    /**
     * Key of the result extra that holds the chosen folder name.
     */
    public static final String EXTRA_NEW_FOLDER = "com.fsck.k9.ChooseFolder_newfolder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String current = getIntent().getStringExtra(EXTRA_CUR_FOLDER);
        List<String> names = new ArrayList<String>();
        Account account = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        try {
            for (LocalStore.LocalFolder folder : account.getLocalStore().getFolders()) {
                // With no EXTRA_CUR_FOLDER, current is null and equals never matches, so every
                // folder is listed.
                if (!folder.getName().equals(current)) {
                    names.add(folder.getName());
                }
            }
        } catch (MessagingException e) {
            // On a store error the folders gathered so far, possibly none, are still shown.
            Log.e("k9", "Unable to list the folders", e);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent result = new Intent();
        // The items are the folder names themselves, so the adapter's item at this position is the
        // name to return.
        result.putExtra(EXTRA_NEW_FOLDER, (String) getListAdapter().getItem(position));
        setResult(RESULT_OK, result);
        finish();
    }
}
