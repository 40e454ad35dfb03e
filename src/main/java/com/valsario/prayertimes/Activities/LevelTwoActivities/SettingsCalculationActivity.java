/*
 * Lets the user choose a prayer-time calculation method and a juristic method from one list,
 * keeping the choice pending until the screen is left. setupActivity loads the saved pair from
 * UserSettingsManager, copies it into the pending fields and passes both to
 * SettingsCalculationListAdapter. Row clicks go through checkSelection, which updates the pending
 * fields and the adapter's highlight. On back, checkMethodsChangedAndThenSave writes the pending
 * pair only if it differs from the loaded one, marks prayer times for update, starts
 * AlarmIntentService and logs an event. After confirmation, the reset button writes the default
 * pair at once through didResetMethods.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.Modules.AlarmIntentService;
import com.valsario.prayertimes.Modules.SettingsCalculationListAdapter;
import com.valsario.prayertimes.Modules.TrackDataHelper;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.util.HashMap;

public class SettingsCalculationActivity extends FunctionLogicActivity {

    /** the calculation method this app is using */
    private int calculationMethodIndex;
    /** the Juristic method this app is using */
    private int juristicMethodIndex;

    /** temporarily user selected calculation method */
    private int tempCalculationMethodIndex;
    /** temporarily user selected Juristic method */
    private int tempJuristicMethodIndex;

    /** top bar reset button */
    private ImageButton resetButton;

    private ListView methodsList;
    private ImageView imageView;

    /** the self defined list adapter */
    private SettingsCalculationListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_calculation_activity);
        setupActivity();
    }


    @Override
    protected void setupActivity() {

        // get this app's calculation method settings
        int[] methodIndexes = UserSettingsManager.getCalculationMethods(this);
        // Element 0 is the calculation method index and element 1 the juristic method index; both
        // are read before the adapter is built so the list opens with the saved selection
        // highlighted.
        calculationMethodIndex = methodIndexes[0];
        juristicMethodIndex = methodIndexes[1];

        // temporarily user selection
        tempCalculationMethodIndex = calculationMethodIndex;
        tempJuristicMethodIndex = juristicMethodIndex;

        // Runs the shared setup; methodsList is assigned in connectOutlets, so it has to be bound
        // by then for setAdapter below to work.
        super.setupActivity();

        listAdapter = new SettingsCalculationListAdapter(this, calculationMethodIndex, juristicMethodIndex);
        methodsList.setAdapter(listAdapter);

        methodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (view.isEnabled()) {
                    view.setEnabled(false);
                }
                checkSelection(position);

            }
        });
    }


    @Override
    protected void connectOutlets() {
        overallLayout = (RelativeLayout) findViewById(R.id.settings_calculation_overall_layout);
        imageView = (ImageView) findViewById(R.id.settings_calculation_back_arrow_image_view);
        resetButton = (ImageButton) findViewById(R.id.settings_calculation_reset_button);
        methodsList = (ListView) findViewById(R.id.settings_calculation_method_list);
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow goes through the overridden onBackPressed, so leaving by the arrow
                // saves pending changes the same way as the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    protected void setTopBarRightButtonAction() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefaultMethods();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Make sure the new settings are saved
        checkMethodsChangedAndThenSave();
        super.onBackPressed();
    }

    /**
     * When user press 'Reset' button, ask for confirmation and then go back to default settings
     */
    private void resetDefaultMethods() {

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        // setCancelable(false) stops the back key and outside taps from dismissing the dialog, so
        // it closes only through Yes, which resets, or No, which changes nothing.
        aBuilder.setMessage(R.string.settings_calculation_method_resest_message).setCancelable(false)
                .setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        didResetMethods();
                    }
                })
                .setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = aBuilder.create();
        alertDialog.show();
    }

    /**
     * Select the item and change its appearance, no calculation changes. The selection
     * is saved when the user leaves this screen
     *
     * @param position the clicked list position
     */
    private void checkSelection(int position) {
        // Positions 0 and 8 map to no method and are ignored, leaving both pending values
        // unchanged.
        if (position == 0) {
            return;
        }
        if (position == 8) {
            return;
        }

        if (position >= 1 && position <= 7) {
            // Rows 1 to 7 hold the calculation methods, so index = position - 1; for example,
            // position 3 selects calculation method 2.
            tempCalculationMethodIndex = position - 1;
            listAdapter.selectedCalculationMethod = tempCalculationMethodIndex;
        }else {
            // Every other position is taken as a juristic row counted from 9, so position 10 gives
            // juristic index 1.
            tempJuristicMethodIndex = position - 9;
            listAdapter.selectedJuristicMethod = tempJuristicMethodIndex;
        }

        // The adapter's selection fields are set first, so updateCell and the refresh draw the new
        // highlight.
        listAdapter.updateCell();
        listAdapter.notifyDataSetChanged();
    }

    private void checkMethodsChangedAndThenSave() {
        // Compares against the values loaded in setupActivity, or the defaults written by
        // didResetMethods; if neither index changed, nothing is saved, no service is started and
        // no event is logged.
        if (tempCalculationMethodIndex != this.calculationMethodIndex
                || tempJuristicMethodIndex != this.juristicMethodIndex) {
            UserSettingsManager.saveCalculationMethods(this,
                    this.tempCalculationMethodIndex, this.tempJuristicMethodIndex);
            // Marks prayer times as needing an update before AlarmIntentService is started.
            UserSettingsManager.setNeedUpdatePrayerTimes(this);
            Intent testIntentService = new Intent(this, AlarmIntentService.class);
            startService(testIntentService);

            HashMap<String, String> info = new HashMap<>();
            // Indexes are sent as strings; for example, calculation method 2 is sent as "2".
            info.put("calculation_method", String.valueOf(tempCalculationMethodIndex));
            info.put("juristic_method", String.valueOf(tempJuristicMethodIndex));
            TrackDataHelper.trackEvent(this, "Calculation_Methods", null, info);
        }
    }

    /**
     * After user press "Reset", those methods are changed to default ones and
     * also save the settings immediately
     */
    private void didResetMethods() {
        // Acts only when the pending pair differs from the default of calculation 2 and juristic
        // 0, so pressing reset while already on the defaults saves nothing.
        if (tempCalculationMethodIndex != 2 || tempJuristicMethodIndex != 0) {
            // Both the saved and the pending fields are set, so a later back press finds no
            // difference and does not save or log the same values again.
            calculationMethodIndex = 2;
            tempCalculationMethodIndex = 2;
            juristicMethodIndex = 0;
            tempJuristicMethodIndex = 0;
            UserSettingsManager.saveCalculationMethods(this, calculationMethodIndex, juristicMethodIndex);
            UserSettingsManager.setNeedUpdatePrayerTimes(this);
            startService(new Intent(this, AlarmIntentService.class));
            listAdapter.selectedCalculationMethod = tempCalculationMethodIndex;
            listAdapter.selectedJuristicMethod = tempJuristicMethodIndex;
            listAdapter.updateCell();
            // The dialog click already arrives on the UI thread, where runOnUiThread runs the
            // refresh immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v("notify change", "YES");
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }

}
