/*
 * Shows the flagged emails in an expandable list, with buttons to expand or collapse every group,
 * open an unread quick-scroll screen and launch two tutorials. Most setup goes through the static
 * activity field: it supplies the list adapter, the group click handling, the add-flag button
 * wiring and the empty-state and tutorial views. So that field must be set before onCreateView
 * runs. The expandall flag and the mExpandAll label change together on each toggle, and the
 * instance is retained so the flag survives activity recreation.
 */
package elite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyralin.R;
import com.cyralin.ReadOverviewActivity;
import com.cyralin.WatchOverviewActivity;
import com.fsck.k9.K9;
import com.fsck.k9.activity.MessageInfoHolder;

import java.util.ArrayList;

import k.k.sharma.corouselpagerkk.MainActivity;

public class FlagsFragment extends Fragment {
    /**
     * Filled from activity.setFlagsFragmentAdapter in setupExpandableListView. expandAll,
     * collapseAll and quickScrollUnread all read it, so they need onCreateView to have run first.
     */
    ExpandableMessageListAdapter adapter = null;
    private ScrollView svFlags;
    private LinearLayout svTutorial;
    private Button mButton;
    private Button mExpandAll;
    /**
     * Starts false and flips after each mExpandAll click. True means the groups were last
     * expanded, so the next click collapses them.
     */
    protected boolean expandall;

    private Button mAddFlagButton;
    private TextView tvNoFlaggedEmails;
    private ExpandableListView elvFlaggedEmails;


    /**
     * Static, so every instance shares it. Each setup method dereferences it, which makes setting
     * it before onCreateView a precondition.
     */
    public static EntryPointActivity activity;
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this object across activity recreation, so fields such as expandall keep their
        // values while the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.flagsfragment, null);

        tvNoFlaggedEmails = (TextView) v.findViewById(R.id.tvNoFlaggedEmails1);
        elvFlaggedEmails = (ExpandableListView) v.findViewById(R.id.lFlaggedEmails1);
        mAddFlagButton = (Button)v.findViewById(R.id.bTodo);

        mButton = (Button)v.findViewById(R.id.flashunreadflags);
        mButton.setText(R.string.quickscrollunread);
        svFlags = (ScrollView)v.findViewById(R.id.svFlagsList);
        svTutorial = (LinearLayout)v.findViewById(R.id.svFlagsTutorial);
        // mButton is reassigned twice below. Each listener is bound before the field moves
        // on, so only the last button stays referenced.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickScrollUnread();
            }
        });
        mExpandAll = (Button)v.findViewById(R.id.expandallflags);
        mExpandAll.setText(R.string.expandall);
        mExpandAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picks the action from the state left by the previous click, then records the new
                // state.
                if(expandall)
                    collapseAll();
                else
                    expandAll();
                expandall = !expandall;
            }
        });
        mButton = (Button)v.findViewById(R.id.showYouTube);
        mButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                ((K9) getActivity().getApplication()).sendEvent(K9.TrackerName.APP_TRACKER,
                        "Tutorial", "Watch", "Flags Fragment", 0l);
                Intent i = new Intent(activity,WatchOverviewActivity.class);
                i.putExtra("Subject",0);
                // An ACTION_VIEW intent on a web URI lets the system choose the app that opens the
                // video. The fullscreen extra goes to whichever app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.youtube.com/watch?v=ixxcDIuGIvc"));
                intent.putExtra("force_fullscreen", true);
                startActivity(intent);
            }
        });
        mButton = (Button)v.findViewById(R.id.showReadOverview);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((K9) getActivity().getApplication()).sendEvent(K9.TrackerName.APP_TRACKER,
                        "Tutorial", "Read", "Flag Fragment", 0l);

                Intent i = new Intent(activity,ReadOverviewActivity.class);
                i.putExtra("Subject",0);
                startActivity(i);
            }
        });
        // mExpandAll is bound above before these calls run, because setupExpandableListView may
        // disable it and setupFlaggedEmail receives it.
        setupExpandableListView();
        setupAddFlagButton();
        setupFlaggedEmail();
        return v;
    }
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The pager can call this before the fragment is attached, when getActivity() is null. The
        // screen is reported only when the fragment is attached and becoming visible.
        if (this.getActivity()!=null&&menuVisible)
        {
            ((K9) getActivity().getApplication()).sendScreen(K9.TrackerName.APP_TRACKER,
                    "Flags");

        }
    }
    @Override public void onResume() {
        super.onResume();
        Log.v("Flags","flags resumed");
    }
    @Override public void onPause() {
        super.onPause();
        Log.v("Flags","flags paused");
    }
    private void setupFlaggedEmail() {
        activity.setupFlaggedEmails(tvNoFlaggedEmails, mExpandAll, svFlags,svTutorial);

    }
    private void setupExpandableListView() {
        elvFlaggedEmails.setOnGroupClickListener(activity);
        adapter = activity.setFlagsFragmentAdapter(elvFlaggedEmails);
        // With no groups there is nothing to expand, so the toggle starts disabled.
        if(adapter.getGroupCount()==0)
        {
            mExpandAll.setEnabled(false);
        }


    }
    private void setupAddFlagButton() {

        activity.setAddFlagsButton(mAddFlagButton);
    }//end setupAddFlagButton()
    protected void expandAll() {
        int count = adapter.getGroupCount();
        // i runs from 1 to count and expands i - 1, which covers indices 0 to count - 1. With 3
        // groups it expands 0, 1 and 2.
        for (int i = 1; i <= count; i++) {
            elvFlaggedEmails.expandGroup(i - 1);
        }
        // The list height is recalculated for the new expanded state, and the same is done after
        // collapsing.
        Utility.setInitialListViewHeightForGroups(elvFlaggedEmails);
        mExpandAll.setText(R.string.collapseall);
    }
    protected void collapseAll() {
        int count = adapter.getGroupCount();
        for (int i = 1; i <= count; i++) {
            elvFlaggedEmails.collapseGroup(i - 1);
        }
        Utility.setInitialListViewHeightForGroups(elvFlaggedEmails);
        mExpandAll.setText(R.string.expandall);
    }

    /**
     * Passes every message and every unread message to MainActivity through its static fields,
     * then starts it. An empty list gets one holder whose message is null, so MainActivity never
     * receives an empty list. The same placeholder object is used for both lists, and emptyContent
     * supplies the text for that case.
     */
    protected void quickScrollUnread() {
        ArrayList<MessageInfoHolder> refs = adapter.getAllMessages();
        adapter.getAllMessages();
        MainActivity.emptyContent = "No unread flagged messages";
        MessageInfoHolder holder = new MessageInfoHolder();
        holder.message = null;
        if(refs.size()==0)
            refs.add(holder);
        MainActivity.refs = refs;

        ArrayList<MessageInfoHolder> unreadRefs = adapter.getAllUnreadMessages();
        if(unreadRefs.size()==0)
            unreadRefs.add(holder);
        MainActivity.unreadsrefs = unreadRefs;
        Intent i = new Intent(activity,MainActivity.class);
        startActivityForResult(i,0);
    }

}
