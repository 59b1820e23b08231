/*
 * Plays a streamed video in a VideoView with a media controller. The stream is picked by the
 * "Subject" intent extra, and the Holo theme by the stored "theme" preference. SrcPath starts at a
 * default stream, and the switch may replace it before the video view is looked up, given the URI
 * and started.
 */
package com.cyralin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fsck.k9.Preferences;

public class WatchOverviewActivity extends Activity {
    /**
     * Default stream, kept when Subject is -1, missing, or outside 0 to 4.
     */
    String SrcPath = "rtsp://v5.cache1.c.youtube.com/CjYLENy73wIaLQnhycnrJQ8qmRMYESARFEIJbXYtZ29vZ2xlSARSBXdhdGNoYPj_hYjnq6uUTQw=/0/0/0/video.3gp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent myIntent = getIntent();
        Bundle bundle = myIntent.getExtras();
        int subject = bundle.getInt("Subject", -1);
		Preferences prefs = Preferences.getPreferences(this);
		int THEME = prefs.getPreferences().getInt("theme", android.R.style.Theme_Light);
		// Only a stored Theme_Light selects the light Holo theme; every other value selects the
		// dark one.
		if (THEME==android.R.style.Theme_Light)
			this.setTheme(android.R.style.Theme_Holo_Light);
		else
			this.setTheme(android.R.style.Theme_Holo); 
		// The content view is set after the theme, so the layout takes it.
        setContentView(R.layout.activity_watch_overview);
        ActionBar ab = getActionBar();
    	ab.setDisplayHomeAsUpEnabled(true);
        // Subjects 0 to 4 each replace SrcPath. For -1, the overview layout replaces the watch
        // layout and the default path stays.
        switch(subject) {
            case -1:
                setContentView(R.layout.activity_read_overview);
                break;
            case 0:
            	SrcPath = "rtsp://r7---sn-p5qlsu7s.c.youtube.com/CiILENy73wIaGQn3IoaLDFwcixMYESARFEgGUgZ2aWRlb3MM/0/0/0/video.3gp";
                break;
            case 1:
            	SrcPath = "rtsp://r1---sn-p5qlsu76.c.youtube.com/CiILENy73wIaGQkeMkidh5QNOxMYESARFEgGUgZ2aWRlb3MM/0/0/0/video.3gp";
            	break;
            case 2:
            	SrcPath = "rtsp://r5---sn-p5qlsu7l.c.youtube.com/CiILENy73wIaGQkWdAAtxVDMZhMYESARFEgGUgZ2aWRlb3MM/0/0/0/video.3gp";
            	break;
            case 3:
            	SrcPath = "rtsp://r5---sn-p5qlsu7r.c.youtube.com/CiILENy73wIaGQkzCkTRYzJs3RMYESARFEgGUgZ2aWRlb3MM/0/0/0/video.3gp";
            	break;
            case 4:
            	SrcPath = "rtsp://r5---sn-p5qlsu7z.c.youtube.com/CiILENy73wIaGQnySISJjTIpfBMYESARFEgGUgZ2aWRlb3MM/0/0/0/video.3gp";
            	break;
            default:
                break;
        }
        // Looked up after the switch, so it is found in whichever layout was set last.
        VideoView myVideoView = (VideoView) findViewById(R.id.myvideoview);
        myVideoView.setVideoURI(Uri.parse(SrcPath));
  
        // Set media controller
        myVideoView.setMediaController(new MediaController(this));
        
        myVideoView.requestFocus();
        // Playback is requested right after the URI is set; VideoView begins once the stream is
        // prepared.
        myVideoView.start();
    }
}
