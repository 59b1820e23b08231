/*
 * Shows flagged messages from the static flaggedEmailsAdapter in an expandable list; the adapter
 * must be assigned before the activity starts, and it also handles child clicks. A group click
 * resizes the list to fit the opened group and shows the group's label in a short toast.
 */
package elite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.R;

public class FlaggedEmailsActivity extends Activity implements ExpandableListView.OnGroupClickListener 
{
	
	public static ExpandableMessageListAdapter flaggedEmailsAdapter=null;
	
	private ExpandableListView elvFlaggedEmails;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.flaggedemails);

		elvFlaggedEmails=(ExpandableListView) findViewById(R.id.elvFlaggedEmails);

		elvFlaggedEmails.setAdapter(flaggedEmailsAdapter);

		elvFlaggedEmails.setOnGroupClickListener(this);
		
		elvFlaggedEmails.setOnChildClickListener(flaggedEmailsAdapter);

		Utility.setInitialListViewHeightForGroups(elvFlaggedEmails);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

		LinearLayout layout=(LinearLayout) v;
		// Assumes the group row is a LinearLayout whose second child is the label TextView.
		TextView tv=(TextView) layout.getChildAt(1);
		
		Utility.setExpandableListViewHeightBasedOnChildren(parent,groupPosition);
	
		Toast.makeText(getApplicationContext(),tv.getText(),Toast.LENGTH_SHORT).show();
		
			
		// Returning false keeps the list's default expand or collapse.
		return false;
	}

}
