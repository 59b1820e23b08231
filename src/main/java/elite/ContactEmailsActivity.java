/*
 * Shows the expandable message list held in the static messageListAdapter, titles it by the
 * adapter's type, and refreshes it each time the activity resumes. Both static fields must be
 * assigned before the activity starts, because onCreate and handleMessages call them directly.
 * Group clicks resize the list to fit the opened group, while child clicks go to the adapter
 * itself.
 */
package elite;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.R;
import com.fsck.k9.activity.K9Activity;

//calls and handles the get and refresh of the contact emails. 
public class ContactEmailsActivity extends K9Activity implements ExpandableListView.OnGroupClickListener {


	public static MessageManager manager=null;
	
	public static ExpandableMessageListAdapter messageListAdapter=null;
	
	private ExpandableListView elvContactEmails;
	TextView tv;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contacts);

		tv =(TextView) findViewById(R.id.contacttextview1);
		elvContactEmails=(ExpandableListView) findViewById(R.id.elvContactEmails);
		

		elvContactEmails.setAdapter(messageListAdapter);
			
		elvContactEmails.setOnGroupClickListener(this);
		
		String title="";
		
		// title depends on the adapter type
		switch (messageListAdapter.getType()) {
		
		case 0:	
			title =getString(R.string.all_contact_list);
			break;
			
		case 1:
		
			title=getString(R.string.all_flagged_list);
			break;
			
		case 3:
		
			title=getString(R.string.all_list);
			break;
		}
			
		tv.setText(title);
	
		elvContactEmails.setOnChildClickListener(messageListAdapter);

		messageListAdapter.truncate=false;

		
		Utility.setInitialListViewHeightForGroups(elvContactEmails);
		
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

		LinearLayout layout=(LinearLayout) v;
		TextView tv=(TextView) layout.getChildAt(1);
		
		Utility.setExpandableListViewHeightBasedOnChildren(parent,groupPosition);
	
		// Returning false lets the list still expand or collapse the group itself.
		return false;
	}
	
    @Override
    public void onResume() {

        super.onResume();
		handleMessages();
    
    }

	private void handleMessages()
	{
			messageListAdapter.truncate=false;
		
			messageListAdapter.notifyDataSetChanged();
			
			// Dirty messages are pruned between the two refreshes, so the runnable below
			// refreshes the adapter again afterwards.
			manager.pruneDirtyMessages();
			
			Runnable handleThreads=new Runnable() 
			{
				@Override
				public void run() 
				{
					Log.v("handle Thread Thread message", "notifyDataSetChanged");
				
					messageListAdapter.notifyDataSetChanged();
		
				}
			};
			
			// onResume runs on the UI thread, so runOnUiThread runs the refresh at once instead of
			// queueing it.
			runOnUiThread(handleThreads);
			
			
	}

}
