/*
 * Plays a bundled recitation from a one-row settings list and toggles a highlight flag. The row
 * click flips the shared flag, then either ticks the row's check box and plays the sound or stops
 * playback and unticks it. The toggle button posts a task that flips the same flag and unticks the
 * row. Playback copies an asset into the cache directory and feeds that file to a MediaPlayer that
 * is replaced on each play and released in onPause. SetUpActivity must run after setContentView,
 * because the base setup looks up the views that the listeners are attached to.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SettingsPrayPraiseActivity extends FunctionLogicActivity{
    
    private Button backButton;
    private ListView prayPraiseListView;
    private ToggleButton button;
    private CheckBox checkBox;
    private TextView textView;
    /**
     * Shared on/off state read and flipped by the row click, the toggle button task and the
     * adapter's text colour.
     */
    public boolean flag = false;
    private LayoutInflater mInflater;
    private Handler handler;
    private MediaPlayer player;
    
    private ArrayList<HashMap<String,Integer>> dataArray;
    private ListViewAdapter adapter;
    
    private String Selected_Key = "selected";
	private String Name_key = "name";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_pray_praise_activity);
        // SetUpActivity differs in case from the base setupActivity, so it does not override it.
        // It is called directly here.
        SetUpActivity();
    }
    
    protected void SetUpActivity()
    {
        // Runs connectOutlets first, so prayPraiseListView, button and handler exist before the
        // adapter and listeners below are attached to them.
        super.setupActivity();
        this.adapter = new ListViewAdapter();
        this.prayPraiseListView.setAdapter(adapter);
        this.prayPraiseListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id)
            {
                // The check box is found inside the clicked row, so the row's own box changes, not
                // the checkBox field.
                CheckBox cb = (CheckBox) view.findViewById(R.id.settings_pray_praise_listViewItem_checkBox);
                flag = !flag;
                if (flag == true)
                {
                    cb.setChecked(true);
                    setplayAlarmSound();
                }
                else
                {
                    // player is null before the first play and after onPause, so stop is skipped
                    // in those cases.
                    if (player != null)
                    {
                        player.stop();
                    }
                    cb.setChecked(false);
                }
            }
        });
        
        this.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // The change is posted to the handler created in connectOutlets, so it runs on a
                // later pass of the main thread's message loop rather than inside this callback.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        flag = !flag;
                        prayPraiseListView.setClickable(false);
                        // checkBox refers to the row view most recently built by the adapter's
                        // getView.
                        checkBox.setChecked(false);
                        System.out.println("hahahahahahahahha");

                    }
                });
            }
        });
    }
    
    private void setplayAlarmSound()
    {
        System.out.println(" inter in here  1");
        try
        {
            File file;
            // The cached copy is written fresh on every call. FileOutputStream creates or
            // overwrites the file, whether or not it already exists.
            file = new File(getCacheDir() + "/audhubillah.mp3");
            if (!file.exists())
            {
                System.out.println(" inter in here  2");
            }
            InputStream inputStream = getAssets()
                    .open("audios/audhubillah.mp3");

            byte[] buffer = new byte[1024];
            FileOutputStream fos = new FileOutputStream(file);

            int length;
            // Copies the asset in chunks of up to 1024 bytes and stops when read returns a count
            // that is not positive.
            while ((length = inputStream.read(buffer)) > 0)
            {
                System.out.println(" inter in here  2");
                fos.write(buffer, 0, length);
            }
            fos.flush();
            fos.close();
            inputStream.close();

            String audioPath = file.getAbsolutePath();
            FileInputStream fis = new FileInputStream(audioPath);

            System.out.println(" inter in here  5");

            // Any earlier player is released before a new one is made, so only one MediaPlayer is
            // held at a time.
            if (player != null)
            {
                player.release();
            }
            player = new MediaPlayer();
            player.reset();
            // The data source is set from the file descriptor. Closing the stream after
            // setDataSource still leaves the player able to use the data.
            player.setDataSource(fis.getFD());
            fis.close();
            System.out.println(" inter in here  3");
            player.prepare();
            player.start();
            System.out.println(" inter in here  4");
        }
        catch (Exception e)
        {
            // Any I/O or player failure is rethrown unchecked, so it ends the click handler with a
            // crash rather than being ignored.
            throw new RuntimeException(e);
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Stopping, releasing and nulling the player means leaving the screen ends playback, and
        // the next play builds a new player.
        if (player != null)
        {
            player.stop();
            player.release();
            player = null;
        }
    }
    
   
    @Override
    protected void connectOutlets()
    {
        this.overallLayout = (RelativeLayout) this
                .findViewById(R.id.settings_pray_praise_overall_layout);
        this.backButton = (Button) this
                .findViewById(R.id.settings_pray_praise_back_button);
        this.prayPraiseListView = (ListView) this.findViewById(R.id.settings_pray_praise_listView);
        this.button = (ToggleButton) this.findViewById(R.id.settings_pray_praise_toggleButton);
        this.handler = new Handler();
        
    }
    
    @Override
    protected void setTopBarLeftButtonAction()
    {
        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed(); 
            }
        });
    }
    
    /**
     * Feeds the list exactly one row. Its text colour reflects flag at the moment the row is
     * built.
     */
    class ListViewAdapter extends BaseAdapter
    {
        private String[] text = {"hello world!"};

        
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public Object getItem(int position)
        {
            return text[position];
        }

        @Override
        public int getCount()
        { 
            // Fixed at one row, matching the single entry in text.
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            mInflater = getLayoutInflater();
            // A new row is inflated on every call without reusing convertView, so each rebuild
            // resets the check box to unticked and reassigns the textView and checkBox fields.
            View view = mInflater.inflate(R.layout.settings_pray_praise_listview_item,null);
            textView = (TextView) view.findViewById(R.id.settings_pray_praise_listViewItem_textView);
            checkBox = (CheckBox) view.findViewById(R.id.settings_pray_praise_listViewItem_checkBox);
            checkBox.setChecked(false);
            if (flag == true)
            {
                textView.setTextColor(Color.GREEN);
            }
            else
            {
                textView.setTextColor(Color.BLACK);
            }
            
            
            return view;
        }
        
    }

}
