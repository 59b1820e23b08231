/*
 * Builds contact rows with a check box, name and email, and keeps each ContactModel's selected
 * flag in step with its box. getView inflates a row only when no recycled view is given, stores a
 * ViewWrapper in the row's tag and gives that row's box one check-change listener; later calls
 * reuse the wrapper and only rebind. Models are read through the adapter currently set on the
 * passed ListView, so that list view must hold a ContactAdapter before rows are bound or toggled.
 */
package elite;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.R;

import java.util.ArrayList;

/*
 * adapter for the contact rows
 */

public class ContactAdapter extends ArrayAdapter<ContactModel> 
{
	/**
	 * Supplies the layout inflater when a new row has to be created.
	 */
	Activity context;
	private ListView listview;
	
	public ContactAdapter(Activity context, ArrayList<ContactModel> contacts,ListView listview) 
	{
		super(context, R.layout.autotextscontacts_row, contacts);
		this.context = context;
		this.listview=listview;
	}
	
	//gets the model for the row from the adapter currently attached to the list view.
	private ContactModel getModel(int position) 
	{
		return ((ContactAdapter)listview.getAdapter()).getItem(position);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view=convertView;
		ViewWrapper wrapper = null;
		if (view == null) 
		{
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.autotextsfacebookcontacts_row, null);
			wrapper = new ViewWrapper(view);
			view.setTag(wrapper);
			
			// Registered once per inflated row. Rows are recycled, so the listener finds its model
			// by the position stored in the box's tag rather than by a captured position.
			wrapper.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) 
				{
					Integer myPosition = (Integer)checkbox.getTag();
					ContactModel model = getModel(myPosition);
					model.selected=isChecked;
					// Assumes the box sits directly inside a LinearLayout that also holds the
					// name, phone and email views.
					LinearLayout row=(LinearLayout)checkbox.getParent();
					TextView nameLabel = (TextView)row.findViewById(R.id.calendarDisplayName);
					nameLabel.setText(model.getLabel());
					TextView phoneLabel = (TextView)row.findViewById(R.id.phone);
					phoneLabel.setText(model.phone_number);
					TextView emailLabel = (TextView)row.findViewById(R.id.email);
					emailLabel.setText(model.email_address);
				}
			});
		} 
		
		else 
		{
			wrapper = (ViewWrapper) view.getTag();
		}
		
		ContactModel model = getModel(position);
		// The listener reads the row's position from the tag, so it is set before the box shows
		// this row's state.
		wrapper.getCheckBox().setTag(new Integer(position));
		// setChecked calls the listener when the state changes, which writes the same value back
		// to this row's model.
		wrapper.getCheckBox().setChecked(model.selected);
		
	    wrapper.getLabel().setText(model.toString());
		wrapper.getEmail().setText(model.email_address);	
		
		return view;
	}
}
