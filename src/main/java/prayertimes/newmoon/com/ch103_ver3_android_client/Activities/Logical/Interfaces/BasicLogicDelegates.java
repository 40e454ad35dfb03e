package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.Interfaces;

import android.graphics.Bitmap;

//
//  BasicLogicDelegates.java
//
//  This protocol defines functions for all kind of views.
//  All view controllers must implement logic for these functions.
//
public interface BasicLogicDelegates {

    // SETUP FUNCTIONS


    /*
        This function connects all UI elements with SourceView.
     */
    public void connectLayouts();


    /*
        This function binds all UI elements with their respective actions.
     */
    public void bindActions();


    /*
        This function initialise localized strings for all UI elements.
     */
    public void localizedInterface();


    /*
        This function load the current theme.
     */
    public void loadTheme();




    // USER INTERACTION FUNCTIONS


    /*
        This function returns screenshot of current screen.
     */
    public Bitmap screenshot();






    // LOCATION SERVICE FUNCTIONS

    public boolean checkLocationServiceAvailability();
    /**
     * Declared void, so an implementation cannot report the user's choice back to the caller
     * through this call.
     */
    public void userAllowLocationService();
}
